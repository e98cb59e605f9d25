/*
 * Binds upcoming matches into RecyclerView cards that show series, team names, logos, team and
 * contest counts, a countdown and the start date. The playing-11 badge shows unless the match's
 * status is "0". Tapping a card first stores the match details and team colours in the
 * application-wide GlobalVariables. It then opens ChallengesActivity with the match key only when
 * launch_status is "launched", and shows a toast otherwise.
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
import com.selnerel.Beatmysquad.Pojo.MatchListGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MatchesUpcomingAdapter extends RecyclerView.Adapter<MatchesUpcomingAdapter.MatchesViewHolder> {

    Context context;
    ArrayList<MatchListGetSet> list;
    GlobalVariables gv;

    public MatchesUpcomingAdapter(Context context, ArrayList<MatchListGetSet> list) {
        this.context = context;
        this.list = list;
        // The application object is cast to GlobalVariables, which requires the app's Application
        // class to be that type.
        gv = (GlobalVariables) context.getApplicationContext();
    }

    @NonNull
    @Override
    public MatchesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout sizing but left unattached for RecyclerView to
        // manage.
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

        // The countdown and the date are both derived from the match's time_start.
        AppUtils.setCountDownTimer_nonFinish(context, list.get(position).getTime_start(), holder.matchTime);
        AppUtils.setDate_text(list.get(position).getTime_start(), holder.matchDate);

        Picasso.get().load(list.get(position).getTeam1logo()).into(holder.team1Logo);
        Picasso.get().load(list.get(position).getTeam2logo()).into(holder.team2Logo);

        // The same logo URLs fill both the large and the small image views.
        Picasso.get().load(list.get(position).getTeam1logo()).into(holder.team1Logo_small);
        Picasso.get().load(list.get(position).getTeam2logo()).into(holder.team2Logo_small);

        // Both branches set visibility so that a recycled holder never keeps the badge state of an
        // earlier match.
        if (list.get(position).getPlaying11_status().equals("0")) {
            holder.playing11.setVisibility(View.GONE);
        } else {
            holder.playing11.setVisibility(View.VISIBLE);
        }


        // The click handler uses the position captured at bind time to read the item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared match data is replaced before the launch check, so tapping an
                // unlaunched match still overwrites it.
                gv.setMatchData(list.get(position).getMatchkey(), list.get(position).getTeam1name(), list.get(position).getTeam2name(), list.get(position).getTeam1logo(), list.get(position).getTeam2logo(), list.get(position).getSeries(), list.get(position).getTime_start());
                gv.setTeam1Color(list.get(position).getTeam1color());
                gv.setTeam2Color(list.get(position).getTeam2color());
                // The comparison ignores letter case, so "Launched" and "LAUNCHED" also open the
                // challenges screen; any other status only shows the toast.
                if (list.get(position).getLaunch_status().equalsIgnoreCase("launched")) {
                    context.startActivity(new Intent(context, ChallengesActivity.class).putExtra("match_key", list.get(position).getMatchkey()));
                } else {
                    AppUtils.customToast(context, "Contests for this match will open soon...");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each view once per inflated row, so a bind only assigns values.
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
