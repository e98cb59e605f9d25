/*
 * Binds the user's joined matches into RecyclerView cards showing series, team short and full
 * names, logos, team and contest counts, and the start date. The match_type given at construction
 * picks the behaviour. For "upcoming", the time field runs a countdown and the playing-11 badge
 * follows the match's status. For any other value, the badge is hidden and the time field shows
 * the joined-match status text. Tapping a card stores the match details in the application-wide
 * GlobalVariables and then opens ChallengesActivity for upcoming matches or LiveChallengeActivity
 * otherwise, passing the match key as "match_key".
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Activity.ChallengesActivity;
import com.selnerel.Beatmysquad.Activity.LiveChallengeActivity;
import com.selnerel.Beatmysquad.Pojo.MatchListGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MatchesJoinedAdapter extends RecyclerView.Adapter<MatchesJoinedAdapter.MatchesViewHolder> {

    Context context;
    ArrayList<MatchListGetSet> list;
    /**
     * Compared with "upcoming" on every bind and click, so it must not be null. Any other value
     * takes the non-upcoming path and is also stored through setMatchStatus.
     */
    String match_type;
    /**
     * The application object is cast to GlobalVariables, which holds only if the app's Application
     * class is that type; otherwise the constructor throws ClassCastException.
     */
    GlobalVariables gv;

    public MatchesJoinedAdapter(Context context, ArrayList<MatchListGetSet> list, String match_type) {
        this.context = context;
        this.list = list;
        this.match_type = match_type;
        gv = (GlobalVariables) context.getApplicationContext();
    }

    @NonNull
    @Override
    public MatchesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout sizing but not attached, because RecyclerView
        // attaches holder views itself.
        return new MatchesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.match_list_single, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MatchesViewHolder holder, final int position) {
        holder.seriesName.setText(list.get(position).getSeriesname());
        holder.team1Name.setText(list.get(position).getTeam1name());
        holder.team2Name.setText(list.get(position).getTeam2name());
        holder.team1FullName.setText(list.get(position).getTeam1fullname());
        holder.team2FullName.setText(list.get(position).getTeam2fullname());


        holder.countTeams.setText(list.get(position).getTotalTeams() + " Teams");
        holder.countContests.setText(list.get(position).getTotalcontest() + " Contests");

        // The date text and, on the upcoming path, the countdown are both derived from the same
        // time_start value.
        AppUtils.setDate_text(list.get(position).getTime_start(), holder.matchDate);

        Picasso.get().load(list.get(position).getTeam1logo()).into(holder.team1Logo);
        Picasso.get().load(list.get(position).getTeam2logo()).into(holder.team2Logo);

        // The same two logo URLs load into both the large and the small image views.
        Picasso.get().load(list.get(position).getTeam1logo()).into(holder.team1Logo_small);
        Picasso.get().load(list.get(position).getTeam2logo()).into(holder.team2Logo_small);



        if (match_type.equals("upcoming")) {
            AppUtils.setCountDownTimer_nonFinish(context, list.get(position).getTime_start(), holder.matchTime);

            // A playing11_status of "0" hides the badge, and any other value shows it. Both
            // branches set visibility because holders are recycled and would otherwise keep the
            // previous row's state.
            if (list.get(position).getPlaying11_status().equals("0")) {
                holder.playing11.setVisibility(View.GONE);
            } else {
                holder.playing11.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-upcoming rows always hide the badge and show the status text in place of a
            // countdown.
            holder.playing11.setVisibility(View.GONE);
            holder.matchTime.setText(list.get(position).getJoinedmatchstatus());
        }

        // The listener reads the item at the position captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match key, team names, logos, series and start time are stored, then the
                // team colours, all before the activity starts. The shared state is therefore in
                // place when the next screen is launched.
                gv.setMatchData(list.get(position).getMatchkey(), list.get(position).getTeam1name(), list.get(position).getTeam2name(), list.get(position).getTeam1logo(), list.get(position).getTeam2logo(), list.get(position).getSeries(), list.get(position).getTime_start());
                gv.setTeam1Color(list.get(position).getTeam1color());
                gv.setTeam2Color(list.get(position).getTeam2color());
                if (match_type.equals("upcoming")) {
                    context.startActivity(new Intent(context, ChallengesActivity.class).putExtra("match_key", list.get(position).getMatchkey()));
                } else {
                    // Only the non-upcoming path records match_type as the match status before
                    // opening the live screen.
                    gv.setMatchStatus(match_type);
                    context.startActivity(new Intent(context, LiveChallengeActivity.class).putExtra("match_key", list.get(position).getMatchkey()));
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every view once per inflated row so that each bind only sets values.
     */
    class MatchesViewHolder extends RecyclerView.ViewHolder {
        TextView seriesName, playing11, team1Name, team2Name, team1FullName, team2FullName, countTeams, countContests, matchTime, matchDate;
        ImageView team1Logo, team2Logo, team1Logo_small, team2Logo_small;

        public MatchesViewHolder(@NonNull View itemView) {
            super(itemView);

            seriesName = itemView.findViewById(R.id.seriesName);
            playing11 = itemView.findViewById(R.id.playing11);
            team1Name = itemView.findViewById(R.id.team1Name);
            team2Name = itemView.findViewById(R.id.team2Name);
            team1FullName = itemView.findViewById(R.id.team1FullName);
            team2FullName = itemView.findViewById(R.id.team2FullName);
            countTeams = itemView.findViewById(R.id.countTeams);
            countContests = itemView.findViewById(R.id.countContests);
            team1Logo = itemView.findViewById(R.id.team1Logo);
            team2Logo = itemView.findViewById(R.id.team2Logo);
            team1Logo_small = itemView.findViewById(R.id.team1Logo_small);
            team2Logo_small = itemView.findViewById(R.id.team2Logo_small);
            matchTime = itemView.findViewById(R.id.matchTime);
            matchDate = itemView.findViewById(R.id.matchDate);
        }
    }
}
