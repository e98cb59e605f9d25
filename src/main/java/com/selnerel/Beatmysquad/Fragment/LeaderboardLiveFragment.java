/*
 * Shows the teams entered in one challenge during a live match as a paged list, fetched with
 * Retrofit using the session's auth token, the match key from GlobalVariables and the challenge id
 * from the arguments. A pull-to-refresh or any online resume resets skip, canLoad and main_list,
 * then fetches from offset zero. Reaching the bottom of the list advances skip by limit and
 * fetches the next page. Every non-empty page is appended to main_list: the first page sets the
 * header and builds a new adapter over that list, and later pages only notify it. An empty page or
 * an unsuccessful body stops scroll loading, and a 401 ends the session and returns to login.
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
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Adapter.LeaderboardLiveAdapter;
import com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderboardLiveFragment extends Fragment {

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
    LeaderboardLiveAdapter adapter;

    /**
     * Read from the "Totalwinners" argument and passed to each new adapter; it stays 0 when the
     * fragment has no arguments.
     */
    int Totalwinners;
    String challenge_id;
    /**
     * Offset of the next page; with limit 10, successive pages start at 0, 10, 20 and so on.
     */
    int skip = 0;
    int limit = 10;
    /**
     * Cleared by an empty or unsuccessful page so scrolling at the bottom stops requesting; only a
     * pull or a resume sets it back to true.
     */
    boolean canLoad = true;
    LinearLayout noDataLL;

    /**
     * The adapter built from the first page holds this same list object, so teams added later
     * appear after notifyDataSetChanged; a reset swaps in a new list, which the next first page
     * hands to a new adapter.
     */
    ArrayList<LiveLeaderboardGetSet> main_list = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments challenge_id stays null and is sent to the server as is.
        if (getArguments() != null) {
            challenge_id = getArguments().getString("challenge_id");
            Totalwinners = getArguments().getInt("Totalwinners");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaderboard_live, container, false);

        context = getActivity();
        cd = new ConnectionDetector(context);
        // The application object must be GlobalVariables for this cast to succeed; it supplies the
        // match key for every request.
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
                // The swipe spinner is cleared at once because the progress dialog inside
                // getLeaderboard shows the loading state instead.
                swipeRefresh.setRefreshing(false);
                if (cd.isConnectingToInternet()) {
                    skip = 0;
                    canLoad = true;
                    // A new list rather than clear(): the current adapter keeps its old list until
                    // the first page arrives and replaces the adapter.
                    main_list = new ArrayList<>();
                    getLeaderboard();
                } else {
                    AppUtils.showError_withAction(context, "No Internet Available!!", new Flashbar.OnActionTapListener() {
                        @Override
                        public void onActionTapped(@NonNull Flashbar flashbar) {
                            // The retry action fetches with the current skip and list, without the
                            // reset done on the online path.
                            getLeaderboard();
                        }
                    });
                }
            }
        });

        leaderboardRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the list cannot move further down. For
                // example, at the end of the first page skip goes from 0 to 10 and the request
                // asks for the next 10 teams.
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

        rootView.findViewById(R.id.downloadTeams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Volley queue made in onCreateView; a new view creates a new queue.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            // Every resume, including the first, starts over from the first page like a pull.
            skip = 0;
            canLoad = true;
            main_list = new ArrayList<>();
            getLeaderboard();
        } else {
            AppUtils.showError_withAction(context, "No Internet Available!!", new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getLeaderboard();
                }
            });
        }

    }

    void getLeaderboard() {
        // Shown before the call and dismissed first thing in both callbacks.
        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LiveLeaderboardGetSet> call = apiInterface.getLeaderboard_live(
                session.getUserAuth(), gv.getMatch_key(), challenge_id, skip, limit);
        call.enqueue(new Callback<LiveLeaderboardGetSet>() {
            @Override
            public void onResponse(Call<LiveLeaderboardGetSet> call, Response<LiveLeaderboardGetSet> response) {
                progressDialog.dismiss();

                // Only a 200 is parsed; a 401 signs out, and every other code offers a retry of
                // the same page.
                if (response.code() == 200) {
                    try {
                        if (response.body().isSuccess()) {
                            ArrayList<LiveLeaderboardGetSet> teams = response.body().getData().getTeams();
                            if (teams.size() > 0) {
                                main_list.addAll(teams);
                                // skip == 0 marks a first page: only then is the total teams
                                // header written and a fresh adapter attached.
                                if (skip == 0) {
                                    int totalteams = response.body().getData().getTotalteams();
                                    teamsCount.setText("All Teams - " + totalteams);
                                    adapter = new LeaderboardLiveAdapter(context, main_list, Totalwinners);
                                    leaderboardRV.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page means the end of the list, so scroll loading
                                // stops.
                                canLoad = false;
                            }
                        } else {
                            canLoad = false;
                        }

                        // Runs after every parsed 200, so a first page with no teams shows the
                        // empty-state layout.
                        if (main_list.size() == 0) {
                            noDataLL.setVisibility(View.VISIBLE);
                        } else {
                            noDataLL.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Any exception while reading the body, such as a null body or data, is
                        // logged and a retry of the current page is offered.
                        AppUtils.showLog(TAG, e.getMessage());
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLeaderboard();
                            }
                        });
                    }
                } else if (response.code() == 401) {
                    // The activity is cast to Activity so finishAffinity can close this task's
                    // activities, leaving only the login screen.
                    session.LogOut();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finishAffinity();
                } else {
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLeaderboard();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<LiveLeaderboardGetSet> call, Throwable t) {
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
    }
}
