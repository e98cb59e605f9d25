/*
 * Binds each joined challenge of a live match to a read-only card. It shows the same bonus, entry,
 * first prize, winner share, fee and prize fields as the joined list. It adds the user's team
 * label, points, rank and a winnings line. Tapping a card stores the challenge id in
 * GlobalVariables and opens the live details screen with the challenge attached; there is no join
 * or share action.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.Activity.LiveChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;

public class JoinedLiveChallengeListAdapter extends RecyclerView.Adapter<JoinedLiveChallengeListAdapter.challengesViewHolder> {

    Context context;
    ArrayList<ChallengesGetSet> list;
    GlobalVariables gv;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    /**
     * The context's application must be a GlobalVariables because of the cast below; the session
     * supplies the team name shown on every row.
     */
    public JoinedLiveChallengeListAdapter(Context context, ArrayList<ChallengesGetSet> list) {
        this.context = context;
        this.list = list;
        gv = (GlobalVariables) context.getApplicationContext();
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);
        requestQueue = Volley.newRequestQueue(context);
    }


    @NonNull
    @Override
    public challengesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new challengesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_challenge_single, parent, false));
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull challengesViewHolder holder, final int position) {


        // Hidden explicitly in the else branch so a recycled row does not keep a previous row's
        // bonus badge.
        if (list.get(position).getIs_bonus() == 1) {
            holder.bonus.setText(list.get(position).getBonus_percentage() + "% Bonus");
            holder.bonus.setVisibility(View.VISIBLE);
        } else
            holder.bonus.setVisibility(View.GONE);

        if (list.get(position).getMulti_entry() == 0)
            holder.entries.setText("Single Entry");
        else
            holder.entries.setText(list.get(position).getTeam_limit() + " Entries");


        // Uses the first price card entry when present, otherwise the total win amount.
        if (list.get(position).getPrice_card().size() > 0) {
            holder.firstprize.setText("₹" + AppUtils.StringifyNumber(list.get(position).getPrice_card().get(0).getPrice()));
        } else
            holder.firstprize.setText("₹" + AppUtils.StringifyNumber(list.get(position).getWin_amount()));

        // For "Amount" contests the share is derived with integer division, e.g. 25 winners of 100
        // spots gives 25%; other types use the server's winning percentage as given.
        if (list.get(position).getContest_type().equals("Amount")) {
            int percent = (list.get(position).getTotalwinners() * 100) / list.get(position).getMaximum_user();
            holder.percentageWinner.setText(percent + "% Winners");
        } else {
            holder.percentageWinner.setText(list.get(position).getWinning_percentage() + "% Winners");
        }

        // Always shows the fee as an amount; this card has no invite state.
        holder.entryFee.setText("₹" + AppUtils.StringifyNumber(list.get(position).getEntryfee()));

        if (list.get(position).getWin_amount().equals("0")) {
            holder.prizeAmount.setText("Net Practice");
        } else {
            holder.prizeAmount.setText("₹" + AppUtils.StringifyNumber(list.get(position).getWin_amount()));
        }

        // Combines the session's team name with this entry's team number, e.g. number 2 gives
        // "<name> - T2".
        holder.teamName.setText(session.getTeamName() + " - T" + list.get(position).getTeamnumber());
        holder.points.setText(list.get(position).getPoints() + " Points");
        holder.rank.setText("#" + list.get(position).getRank());

        // Actual winnings take priority, e.g. "Won ₹50"; otherwise a rank at or under the winner
        // count, such as rank 3 with 10 winners, shows "In Winning Zone"; any other row hides the
        // line, which a recycled row needs.
        if (list.get(position).getWinningamount() != 0) {
            holder.winAmount.setVisibility(View.VISIBLE);
            holder.winAmount.setText("Won ₹" + list.get(position).getWinningamount());
        } else if(list.get(position).getRank() <= list.get(position).getTotalwinners()) {
            holder.winAmount.setVisibility(View.VISIBLE);
            holder.winAmount.setText("In Winning Zone");
        }else {
            holder.winAmount.setVisibility(View.GONE);
        }

        // The challenge is passed serialized under "datum_" inside the Bundle sent as the "datum"
        // extra, after its id is stored in GlobalVariables.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.setChallenge_id(list.get(position).getId());
                Bundle args = new Bundle();
                args.putSerializable("datum_", list.get(position));
                context.startActivity(new Intent(context, LiveChallengeDetailsActivity.class)
                        .putExtra("datum", args));

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the live card's view lookups, made once per inflated row.
     */
    public class challengesViewHolder extends RecyclerView.ViewHolder {
        TextView prizeAmount, bonus, entryFee, firstprize, percentageWinner, confirmed, entries, teamName, winAmount, points, rank;

        public challengesViewHolder(@NonNull View itemView) {
            super(itemView);

            prizeAmount = itemView.findViewById(R.id.prizeAmount);
            bonus = itemView.findViewById(R.id.bonus);
            entryFee = itemView.findViewById(R.id.entryFee);
            firstprize = itemView.findViewById(R.id.firstprize);
            percentageWinner = itemView.findViewById(R.id.percentageWinner);
            confirmed = itemView.findViewById(R.id.confirmed);
            entries = itemView.findViewById(R.id.entries);

            teamName = itemView.findViewById(R.id.teamName);
            winAmount = itemView.findViewById(R.id.winAmount);
            points = itemView.findViewById(R.id.points);
            rank = itemView.findViewById(R.id.rank);

        }
    }


}
