/*
 * Binds each challenge the user has joined to a card showing bonus, entry limit, first prize, spot
 * fill, winner share, entry fee and prize pool. Tapping a card stores the challenge id in the
 * application-wide GlobalVariables and opens the details screen with the challenge attached.
 * Tapping the fee button either shares the contest's refer code or calls MyTeams. MyTeams fetches
 * the user's teams for the current match through Retrofit, then opens team creation, checks
 * balance to join directly, or lets the user choose a team. Offline, failed or unexpected
 * responses show a retry dialog that re-runs MyTeams with the same arguments.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.ChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Activity.ChooseTeamActivity;
import com.selnerel.Beatmysquad.Activity.CreateTeamActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinedChallengeListAdapter extends RecyclerView.Adapter<JoinedChallengeListAdapter.challengesViewHolder> {
    String TAG = "JoinedChallengeListAdapter";
    Context context;
    ArrayList<ChallengesGetSet> list;
    GlobalVariables gv;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    /**
     * The context's application must be a GlobalVariables, because of the cast below, and the 401
     * branch of MyTeams casts context to Activity, so an Activity context is expected.
     */
    public JoinedChallengeListAdapter(Context context, ArrayList<ChallengesGetSet> list) {
        this.context = context;
        this.list = list;
        // Shared app state: MyTeams reads the current match key from it, and item clicks write the
        // selected challenge id into it.
        gv = (GlobalVariables) context.getApplicationContext();
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);
        // This per-adapter Volley queue is only handed on to CommonFunctions.CheckBalance when
        // joining with a single free team.
        requestQueue = Volley.newRequestQueue(context);
    }


    @NonNull
    @Override
    public challengesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new challengesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_single, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull challengesViewHolder holder, final int position) {

        // The bonus badge is hidden explicitly in the else branch, because recycled holders would
        // otherwise keep a previous row's visible badge.
        if (list.get(position).getIs_bonus() == 1) {
            holder.bonus.setText(list.get(position).getBonus_percentage() + "% Bonus");
            holder.bonus.setVisibility(View.VISIBLE);
        } else
            holder.bonus.setVisibility(View.GONE);

        // A multi_entry of 0 means one team per user; otherwise the team limit is shown, e.g. 5
        // gives "5 Entries".
        if (list.get(position).getMulti_entry() == 0)
            holder.entries.setText("Single Entry");
        else
            holder.entries.setText(list.get(position).getTeam_limit() + " Entries");


        // The first prize comes from the first price card entry, falling back to the total win
        // amount when the card list is empty.
        if (list.get(position).getPrice_card().size() > 0) {
            holder.firstprize.setText("₹" + AppUtils.StringifyNumber(list.get(position).getPrice_card().get(0).getPrice()));
        } else
            holder.firstprize.setText("₹" + AppUtils.StringifyNumber(list.get(position).getWin_amount()));


        // "Amount" contests have a fixed capacity, e.g. max 100 and 40 joined give a 40/100 bar,
        // "60 Spots left" and "Total 100 Spots". The winner share uses integer division, so 7
        // winners of 30 spots gives 700/30 = 23%.
        if (list.get(position).getContest_type().equals("Amount")) {
            holder.teamEnteredPB.setMax(list.get(position).getMaximum_user());
            holder.teamEnteredPB.setProgress(list.get(position).getJoinedusers());
            holder.teamsLeft.setText((list.get(position).getMaximum_user() - list.get(position).getJoinedusers()) + " Spots left");
            holder.totalTeams.setText("Total " + list.get(position).getMaximum_user() + " Spots");
            int percent = (list.get(position).getTotalwinners() * 100) / list.get(position).getMaximum_user();
            holder.percentageWinner.setText(percent + "% Winners");
        } else {
            // Other contest types have no cap, so max and progress are both the joined count,
            // which draws a full bar, and the winner share comes straight from the server field.
            holder.teamEnteredPB.setMax(list.get(position).getJoinedusers());
            holder.teamEnteredPB.setProgress(list.get(position).getJoinedusers());
            holder.teamsLeft.setText(list.get(position).getJoinedusers() + " Spots joined");
            holder.totalTeams.setText("Unlimited Spots");
            holder.percentageWinner.setText(list.get(position).getWinning_percentage() + "% Winners");
        }

        // The same isselected flag decides what the fee button does when clicked: "Invite" shares
        // the code, otherwise it starts joining.
        if (list.get(position).isIsselected()) {
            holder.entryFee.setText("Invite");
        } else {
            holder.entryFee.setText("₹" + AppUtils.StringifyNumber(list.get(position).getEntryfee()));
        }

        // The win amount is compared as the string "0"; a zero prize pool is labelled as a
        // practice contest.
        if (list.get(position).getWin_amount().equals("0")) {
            holder.prizeAmount.setText("Net Practice");
        } else {
            holder.prizeAmount.setText("₹" + AppUtils.StringifyNumber(list.get(position).getWin_amount()));
        }

        // The listener captures the position it was bound with and reads that list entry when
        // clicked.
        holder.entryFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).isIsselected())
                    CommonFunctions.shareContestCode(context, list.get(position).getRefercode());
                else
                    MyTeams(list.get(position).getId(), list.get(position).getTeam_limit());
            }
        });

        // The challenge goes to the details screen serialized under "datum_" inside a Bundle that
        // is itself the "datum" extra, so the receiver has to unwrap both levels.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.setChallenge_id(list.get(position).getId());
                Bundle args = new Bundle();
                args.putSerializable("datum_", list.get(position));
                context.startActivity(new Intent(context, ChallengeDetailsActivity.class)
                        .putExtra("datum", args));

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the card's view lookups once per inflated row so binding does not search the layout
     * again.
     */
    public class challengesViewHolder extends RecyclerView.ViewHolder {
        TextView prizeAmount, bonus, entryFee, teamsLeft, totalTeams, firstprize, percentageWinner, confirmed, entries;
        ProgressBar teamEnteredPB;

        public challengesViewHolder(@NonNull View itemView) {
            super(itemView);

            prizeAmount = itemView.findViewById(R.id.prizeAmount);
            bonus = itemView.findViewById(R.id.bonus);
            entryFee = itemView.findViewById(R.id.entryFee);

            teamsLeft = itemView.findViewById(R.id.teamsLeft);
            totalTeams = itemView.findViewById(R.id.totalTeams);
            firstprize = itemView.findViewById(R.id.firstprize);
            percentageWinner = itemView.findViewById(R.id.percentageWinner);
            teamEnteredPB = itemView.findViewById(R.id.teamEnteredPB);
            confirmed = itemView.findViewById(R.id.confirmed);
            entries = itemView.findViewById(R.id.entries);
        }
    }

    /**
     * Loads the user's teams for this challenge and decides how to enter it; max_teams is the
     * challenge's team limit, used to work out how many more teams may be picked.
     */
    void MyTeams( String challenge_id, int max_teams) {
        // When offline no request is made; the user only gets a retry dialog that calls this
        // method again.
        if (cd.isConnectingToInternet()) {
        Call<TeamsGetSet> call;
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The request is authorised with the session's token and scoped to the match key held in
        // GlobalVariables.
        call = apiService.getMyTeams(session.getUserAuth(), gv.getMatch_key(),  challenge_id);

        call.enqueue(new Callback<TeamsGetSet>() {
            @Override
            public void onResponse(Call<TeamsGetSet> call, Response<TeamsGetSet> response) {
                progressDialog.dismiss();

                try {
                    if (response.code() == 200) {
                        ArrayList<TeamsGetSet> teams = response.body().getData().getPlayers();
                        SportsData sportsData = response.body().getData().getSport_category();
                        String joinableTeamID = "";
                        int selectedTeams = 0;
                        int unselectedTeams = 0;
                        // Teams flagged selected are counted as already used; every other team is
                        // a candidate, and joinableTeamID keeps the last candidate's id, which
                        // matters only when exactly one exists.
                        for (TeamsGetSet team : teams) {
                            if (team.isSelected()) {
                                selectedTeams++;
                            } else {
                                unselectedTeams++;
                                joinableTeamID = String.valueOf(team.getTeamid());
                            }

                        }
                        // Remaining entries for the chooser, e.g. a limit of 5 with 2 selected
                        // teams gives 3.
                        int maxTeams = max_teams - selectedTeams;

                        // No free team: create one; exactly one: join with it; several: let the user choose
                        if (unselectedTeams == 0) {
                            // The new team is numbered after the existing ones, e.g. 3 teams give
                            // team number 4.
                            context.startActivity(new Intent(context, CreateTeamActivity.class)
                                    .putExtra("teamNumber", (teams.size() + 1))
                                    .putExtra("challenge_id", challenge_id));
                        } else if (unselectedTeams == 1) {

                            // Exactly one free team: skip the chooser and go straight to the
                            // balance check to join with that team, as one entry.
                            CommonFunctions.CheckBalance(context, challenge_id, joinableTeamID, 1, requestQueue, session, "ChallengeAdapter", false, gv.getMatch_key());
                        } else {
                            context.startActivity(new Intent(context, ChooseTeamActivity.class)
                                    .putExtra("challenge_id", challenge_id)
                                    .putParcelableArrayListExtra("teams", teams).putExtra("sportsData", sportsData)
                                    .putExtra("maxTeams", maxTeams));
                        }
                    } else if (response.code() == 401) {
                        // A 401 is treated as an expired session: the user is logged out, sent to
                        // login, and finishAffinity closes the activities below in the task.
                        AppUtils.customToast(context, "Session timeout...");
                        session.LogOut();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        // Any other status offers a retry that repeats the whole request with the
                        // same challenge and limit.
                        AppUtils.showRetryOption(context, (dialog, which) -> {
                            MyTeams( challenge_id,  max_teams);
                        });
                    }
                } catch (Exception e) {
                    // Exceptions while reading the response, such as a missing body, are logged
                    // and handled like a bad status, with a retry dialog.
                    AppUtils.showLog("ChallengeAdapter", e.getMessage());
                    AppUtils.showRetryOption(context, (dialog, which) -> {
                        MyTeams( challenge_id,  max_teams);
                    });
                }
            }

            @Override
            public void onFailure(Call<TeamsGetSet> call, Throwable t) {
                // Network or conversion failures reach here; both the message and the full
                // throwable text are logged before offering a retry.
                progressDialog.dismiss();
                AppUtils.showLog("ChallengeAdapter", t.getMessage());
                AppUtils.showLog("ChallengeAdapter", t.toString());
                AppUtils.showRetryOption(context, (dialog, which) -> {
                    MyTeams( challenge_id,  max_teams);
                });
            }
        });
    }else{
        // Retry path for the offline check at the top of the method.
        AppUtils.showRetryOption(context, (dialog, which) -> {
            MyTeams( challenge_id,  max_teams);
        });
    }
    }


}
