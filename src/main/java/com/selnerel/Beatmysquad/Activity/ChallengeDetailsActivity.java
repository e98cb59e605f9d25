/*
 * Shows one contest's details for the current match and lets the user enter it. onCreate reads a
 * serialized ChallengesGetSet from the launching intent and fills the match header from the
 * application-wide GlobalVariables. LoadData then renders the contest figures and attaches a
 * two-tab pager of prize breakdown and leaderboard. Tapping the entry-fee button either shares the
 * contest code or calls MyTeams, which fetches the user's teams and routes to team creation, a
 * balance check or team selection depending on how many teams are still free. The Volley queue
 * created here is passed to the balance check and stopped when the activity is destroyed.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Fragment.LeaderboardUpcomingFragment;
import com.selnerel.Beatmysquad.Fragment.PriceCardFragment;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeDetailsActivity extends BaseActivity {

    RequestQueue requestQueue;
    UserSessionManager session;

    TextView team1Name, team2Name, timeLeft;
    ConnectionDetector cd;
    Dialog progressDialog;
    GlobalVariables gv;
    TabLayout tab_layout;
    ViewPager viewPager;
    TextView prizeAmount, entryFee, bonus, entries, totalTeams, confirmed, firstprize, percentageWinner;
    /**
     * Static, so each new instance of this activity overwrites them with its own views and they
     * can be reached without an instance; LoadData sets their first values from the contest.
     */
    public static TextView teamsLeft;
    public static ProgressBar teamEnteredPB;

    String TAG = this.getClass().getSimpleName();
    /**
     * The contest being shown; read once in onCreate and used by LoadData, the entry button, the
     * pager pages and MyTeams.
     */
    ChallengesGetSet data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_details);

        // The caller must put a Bundle under "datum" holding the contest under "datum_"; without
        // it this line throws and the activity fails to start.
        data = (ChallengesGetSet) getIntent().getBundleExtra("datum").getSerializable("datum_");
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.wallet).setOnClickListener(v -> startActivity(new Intent(ChallengeDetailsActivity.this, WalletActivity.class)));

        team1Name = findViewById(R.id.team1Name);
        team2Name = findViewById(R.id.team2Name);
        timeLeft = findViewById(R.id.timeLeft);
        team1Name.setText(gv.getTeam1_name());
        team2Name.setText(gv.getTeam2_name());

        AppUtils.setCountDownTimer(this, gv.getMatch_time(), timeLeft);

        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        prizeAmount = findViewById(R.id.prizeAmount);
        bonus = findViewById(R.id.bonus);
        entryFee = findViewById(R.id.entryFee);
        teamsLeft = findViewById(R.id.teamsLeft);
        totalTeams = findViewById(R.id.totalTeams);
        firstprize = findViewById(R.id.firstprize);
        percentageWinner = findViewById(R.id.percentageWinner);
        teamEnteredPB = findViewById(R.id.teamEnteredPB);
        confirmed = findViewById(R.id.confirmed);
        entries = findViewById(R.id.entries);

        // Runs last because it writes into every view looked up above.
        LoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue so requests still queued on it, such as the balance check started
        // from MyTeams, are not dispatched after the screen is gone.
        requestQueue.stop();
    }

    void LoadData() {
        // The bonus label shows only when is_bonus is 1, e.g. bonus_percentage 10 shows "10%
        // Bonus"; any other value hides it.
        if (data.getIs_bonus() == 1) {
            bonus.setText(data.getBonus_percentage() + "% Bonus");
            bonus.setVisibility(View.VISIBLE);
        } else {
            bonus.setVisibility(View.GONE);
        }

        // multi_entry 0 means one team per user; otherwise the team limit is shown, e.g. 6 gives
        // "6 Entries".
        if (data.getMulti_entry() == 0) {
            entries.setText("Single Entry");
        } else {
            entries.setText(data.getTeam_limit() + " Entries");
        }

        // First prize is the price of the first price-card row; with an empty card the whole win
        // amount is shown instead. Any exception here is only logged, leaving the label as laid
        // out.
        try {
            if (data.getPrice_card().size() > 0) {
                firstprize.setText("₹" + AppUtils.StringifyNumber(String.valueOf(data.getPrice_card().get(0).getPrice())));
            } else {
                firstprize.setText("₹" + AppUtils.StringifyNumber(data.getWin_amount()));
            }
        } catch (Exception e) {
            AppUtils.showLog(TAG, e.getMessage());
        }


        // "Amount" contests have a fixed number of spots: e.g. 37 joined of 100 shows "63 Spots
        // left", and the winner share uses integer division, so 3 winners of 10 spots gives 30%.
        // Other contest types are open-ended, so the bar is set full and the server-given winning
        // percentage is shown.
        if (data.getContest_type().equals("Amount")) {
            teamEnteredPB.setMax(data.getMaximum_user());
            teamEnteredPB.setProgress(data.getJoinedusers());
            teamsLeft.setText((data.getMaximum_user() - data.getJoinedusers()) + " Spots left");
            totalTeams.setText("Total " + data.getMaximum_user() + " Spots");
            int winnerPercentage = ((data.getTotalwinners()) * 100) / (data.getMaximum_user());
            percentageWinner.setText(winnerPercentage + "% Winners");
        } else {
            teamEnteredPB.setMax(data.getJoinedusers());
            teamEnteredPB.setProgress(data.getJoinedusers());
            teamsLeft.setText((data.getJoinedusers()) + " Spots joined");
            totalTeams.setText("Unlimited Spots");
            percentageWinner.setText(data.getWinning_percentage() + "% Winners");
        }


        // When isIsselected is true the button reads "Invite" and its click shares the refer code
        // instead of entering; otherwise it shows the formatted fee.
        entryFee.setText(data.isIsselected() ? "Invite" : "₹" + AppUtils.StringifyNumber(data.getEntryfee()));
        // A win amount of exactly "0" marks a practice contest.
        if (data.getWin_amount().equals("0")) {
            prizeAmount.setText("Net Practice");
        } else {
            prizeAmount.setText("₹" + AppUtils.StringifyNumber(data.getWin_amount()));
        }

        entryFee.setOnClickListener(v -> {
            if (data.isIsselected()) {
                CommonFunctions.shareContestCode(this, data.getRefercode());
            } else {
                MyTeams(data.getId(), data.getTeam_limit());
            }
        });


        // Set after the views are filled; the pages read data only when the adapter creates them.
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        tab_layout.setupWithViewPager(viewPager);

    }


    /**
     * Builds the two pages on demand; FragmentStatePagerAdapter may destroy and recreate them, so
     * each receives its inputs as arguments, which are kept with the fragment's saved state.
     */
    class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the prize list from the contest's price card; every other position
            // gets the leaderboard for this contest id with its spot limit.
            if (position == 0) {
                PriceCardFragment fragment = new PriceCardFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("price_list", data.getPrice_card());
                fragment.setArguments(bundle);
                return fragment;
            } else {
                LeaderboardUpcomingFragment fragment = new LeaderboardUpcomingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("challenge_id", data.getId());
                bundle.putInt("maximum_users", data.getMaximum_user());
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // Must agree with the two cases handled in getItem and getPageTitle.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Winnings" : "Leaderboard";
        }
    }


    /**
     * Fetches the user's teams for the current match and this contest, then decides how to enter.
     * max_teams is the contest's team limit, used to tell the chooser how many more teams may
     * join. Each failure path offers a retry that calls this method again with the same arguments.
     */
    void MyTeams(String challenge_id, int max_teams) {

        if (cd.isConnectingToInternet()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<TeamsGetSet> call = apiInterface.getMyTeams(session.getUserAuth(), gv.getMatch_key(), challenge_id);

            call.enqueue(new Callback<TeamsGetSet>() {
                @Override
                public void onResponse(@NonNull Call<TeamsGetSet> call, @NonNull Response<TeamsGetSet> response) {
                    progressDialog.dismiss();
                    try {
                        if (response.code() == 200) {
                            ArrayList<TeamsGetSet> players = response.body().getData().getPlayers();
                            SportsData sportsData = response.body().getData().getSport_category();
                            // Teams marked selected have already joined this contest; the rest are
                            // free. teamId keeps the last free team's id, which is the only one
                            // when notJoined is 1.
                            int joined = 0, notJoined = 0;
                            String teamId = "";
                            for (TeamsGetSet team : players) {
                                if (!team.isSelected()) {
                                    notJoined++;
                                    teamId = String.valueOf(team.getTeamid());
                                } else {
                                    joined++;
                                }
                            }

                            // Remaining entries, e.g. a limit of 5 with 2 teams joined gives 3.
                            int canJoin = max_teams - joined;
                            AppUtils.showLog("ChallengeAdapter", "Max Teams : " + max_teams);
                            AppUtils.showLog("ChallengeAdapter", "joined : " + joined);
                            AppUtils.showLog("ChallengeAdapter", "Can Join : " + canJoin);

                            // No free team: create one; one free team: join with it; several: let the user choose
                            if (notJoined == 0) {
                                // The new team number follows the existing ones, e.g. 3 teams
                                // gives team 4.
                                startActivity(new Intent(ChallengeDetailsActivity.this, CreateTeamActivity.class).putExtra("teamNumber", players.size() + 1).putExtra("challenge_id", challenge_id));
                            } else if (notJoined == 1) {
                                CommonFunctions.CheckBalance(ChallengeDetailsActivity.this, challenge_id, teamId, 1, requestQueue, session, "ChallengeAdapter", false, gv.getMatch_key());
                            } else {
                                startActivity(new Intent(ChallengeDetailsActivity.this, ChooseTeamActivity.class).putExtra("challenge_id", challenge_id).putParcelableArrayListExtra("teams", players).putExtra("sportsData",sportsData).putExtra("maxTeams",canJoin));
                            }
                        } else {
                            // 401 and 403 mean the session is not accepted: the user is logged out
                            // and sent to login with this activity and those below it in the task
                            // finished, and the server's error.message is toasted if the error
                            // body parses as JSON.
                            if (response.code() == 401 || response.code() == 403) {
                                session.LogOut();
                                startActivity(new Intent(ChallengeDetailsActivity.this, LoginActivity.class));
                                finishAffinity();
                                try {
                                    String err = response.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(err);
                                    AppUtils.showLog("ChallengeAdapter", jsonObject.toString());
                                    AppUtils.customToast(ChallengeDetailsActivity.this, jsonObject.getJSONObject("error").getString("message"));
                                } catch (JSONException | IOException ex) {
                                    AppUtils.showLog("ChallengeAdapter", ex.getMessage());
                                }
                            } else {
                                AppUtils.showRetryOption(ChallengeDetailsActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                            }
                        }
                    } catch (Exception e) {
                        // A missing body or malformed data lands here and is handled like a failed
                        // request.
                        AppUtils.showLog("ChallengeAdapter", e.getMessage());
                        AppUtils.showRetryOption(ChallengeDetailsActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TeamsGetSet> call, @NonNull Throwable t) {
                    // Network or conversion failure reported by Retrofit; the dialog is dismissed
                    // and a retry offered.
                    progressDialog.dismiss();
                    AppUtils.showLog("ChallengeAdapter", t.getMessage());
                    AppUtils.showLog("ChallengeAdapter", t.toString());
                    AppUtils.showRetryOption(ChallengeDetailsActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                }
            });
        } else {
            // Offline: the callback reruns the whole check when the user acts on the notice.
            AppUtils.NoInternet(ChallengeDetailsActivity.this, flashbar -> MyTeams(challenge_id, max_teams));
        }
    }

}
