/*
 * Shows the teams that joined a challenge before its match starts as a paged list, and keeps the
 * spot counter and progress bar on ChallengeDetailsActivity in step with the server's total.
 * getLeaderboard first checks connectivity itself, then requests limit teams from offset skip.
 * Resume and pull-to-refresh reset skip, canLoad and main_list before fetching the first page,
 * while reaching the bottom of the list advances skip. The first page sets the header, writes to
 * the activity's static teamsLeft and teamEnteredPB views and builds a new adapter over main_list.
 * Later pages append and notify the adapter. A 401 or 403 ends the session and shows the server's
 * error message.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.ChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Adapter.LeaderboardUpcomingAdapter;
import com.selnerel.Beatmysquad.Pojo.LeaderboardGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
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

public class LeaderboardUpcomingFragment extends Fragment {

    Context context;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    Dialog progressDialog;

    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    GlobalVariables gv;

    TextView teamsCount;
    RecyclerView leaderboardRV;
    SwipeRefreshLayout swipeRefresh;
    LeaderboardUpcomingAdapter adapter;

    String challenge_id;
    /**
     * Offset of the next page; with limit 10 the requests cover teams 0–9, then 10–19, and so on.
     */
    int skip = 0;
    int limit = 10;
    /**
     * Cleared by an empty page; only a pull or a resume sets it back to true.
     */
    boolean canLoad = true;
    LinearLayout noDataLL;
    /**
     * Read from the "maximum_users" argument; 0, which is also the value when no arguments are
     * given, makes the counter show spots joined instead of spots left.
     */
    int maximum_users;

    /**
     * Shared with the adapter built on the first page, so pages appended here appear after
     * notifyDataSetChanged; resets replace it with a new list rather than clearing it.
     */
    ArrayList<LeaderboardGetSet> main_list = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments challenge_id stays null and maximum_users stays 0.
        if (getArguments() != null) {
            challenge_id = getArguments().getString("challenge_id");
            maximum_users = getArguments().getInt("maximum_users");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaderboard_upcoming, container, false);

        context = getActivity();
        cd = new ConnectionDetector(context);
        gv = (GlobalVariables) context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(context);
        session = new UserSessionManager(context);
        progressDialog = AppUtils.getProgressDialog(context);

        teamsCount = rootView.findViewById(R.id.teamsCount);
        leaderboardRV = rootView.findViewById(R.id.leaderboardRV);
        leaderboardRV.setLayoutManager(new LinearLayoutManager(context));
        noDataLL = rootView.findViewById(R.id.noDataLL);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once because the progress dialog shows loading
                // instead; when offline the pull does nothing more.
                swipeRefresh.setRefreshing(false);
                if (cd.isConnectingToInternet()) {
                    skip = 0;
                    canLoad = true;
                    // The new list is only attached when the next first page builds a new adapter;
                    // until then the old rows stay visible.
                    main_list = new ArrayList<>();
                    getLeaderboard();
                }
            }
        });

        leaderboardRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the bottom of the list, each further page is requested by moving skip forward
                // by limit before the call.
                if (!recyclerView.canScrollVertically(1)) {
                    if (canLoad) {
                        if (cd.isConnectingToInternet()) {
                            skip += limit;
                            getLeaderboard();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Volley queue made in onCreateView; the next view creates a new one.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connectivity check happens inside getLeaderboard, so offline resumes show the
        // NoInternet prompt. Every resume starts over from the first page like a pull.
        skip = 0;
        canLoad = true;
        main_list = new ArrayList<>();
        getLeaderboard();
    }

    void getLeaderboard() {
        if (cd.isConnectingToInternet()) {
            // Shown before the call and dismissed first thing in both callbacks.
            progressDialog.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<LeaderboardGetSet> call = apiInterface.getLeaderboard_upcoming(
                    session.getUserAuth(), gv.getMatch_key(), challenge_id, skip, limit);
            call.enqueue(new Callback<LeaderboardGetSet>() {
                @Override
                public void onResponse(Call<LeaderboardGetSet> call, Response<LeaderboardGetSet> response) {
                    progressDialog.dismiss();

                    if (response.code() == 200) {
                        try {
                            // The success flag is not read here, so a 200 whose body lacks data or
                            // teams throws and falls to the retry below.
                            ArrayList<LeaderboardGetSet> teams = response.body().getData().getTeams();
                            if (teams.size() > 0) {
                                main_list.addAll(teams);
                                // skip == 0 marks the first page, the only one that carries the
                                // header and the activity counters.
                                if (skip == 0) {
                                    int totalteams = response.body().getData().getTotalteams();

                                    // For example, maximum_users 100 and totalteams 37 give "63
                                    // Spots Left", with the bar set to 37.
                                    int spotLeft = (maximum_users - totalteams);

                                    teamsCount.setText("All Teams - " + totalteams);

                                    // Update the spots info shown by ChallengeDetailsActivity
                                    if (maximum_users == 0) {
                                        // These static views must already be assigned by
                                        // ChallengeDetailsActivity; if they are null the exception
                                        // is caught below and a retry is offered.
                                        ChallengeDetailsActivity.teamsLeft.setText(totalteams + " Spots Joined");
                                        ChallengeDetailsActivity.teamEnteredPB.setProgress(totalteams);
                                    } else {
                                        ChallengeDetailsActivity.teamsLeft.setText(spotLeft + " Spots Left");
                                        // Progress is the joined count in both branches; the bar's
                                        // maximum is not set here.
                                        ChallengeDetailsActivity.teamEnteredPB.setProgress(totalteams);
                                    }

                                    adapter = new LeaderboardUpcomingAdapter(context, main_list);
                                    leaderboardRV.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page ends scroll loading until the next
                                // pull-to-refresh or resume.
                                canLoad = false;
                            }

                            // Updated after every parsed 200, so an empty first page shows the
                            // empty-state layout.
                            if (main_list.size() == 0) {
                                noDataLL.setVisibility(View.VISIBLE);
                            } else {
                                noDataLL.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            // The retry repeats the current skip, so a failed later page can be
                            // fetched again.
                            AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getLeaderboard();
                                }
                            });
                        }
                    } else if (response.code() == 401 || response.code() == 403) {
                        session.LogOut();
                        // The activity is cast to Activity so finishAffinity can close this task's
                        // activities, leaving only the login screen.
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();

                        JSONObject jObjError = null;
                        try {
                            // The error body is read after navigation starts; it is expected to be
                            // JSON with error.message, and a non-JSON body or missing keys only
                            // log.
                            jObjError = new JSONObject(response.errorBody().string());
                            AppUtils.showLog(TAG, jObjError.toString());
                            AppUtils.customToast(context, jObjError.getJSONObject("error").getString("message"));
                        } catch (JSONException | IOException e) {
                            AppUtils.showLog(TAG, e.toString());
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    } else {
                        // Any other status code offers a retry of the same page.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLeaderboard();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<LeaderboardGetSet> call, Throwable t) {
                    // Called for network or conversion errors; the retry repeats the same skip and
                    // limit.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, t.getMessage());
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLeaderboard();
                        }
                    });
                }
            });
        } else {
            // When offline, no request is made; the prompt's action calls getLeaderboard again,
            // which checks connectivity once more.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getLeaderboard();
                }
            });
        }
    }
}
