/*
 * Shows the contests for one match and lets the user create a team, create a contest or join one
 * by code. onCreate reads the match key from the arguments, and onCreateView wires the list,
 * buttons and pull-to-refresh. Each onResume then starts two independent Retrofit requests. The
 * contest response replaces the list adapter; the team response replaces teamList, which the
 * create-team button reads to pick the next team number. Both requests share one progress dialog
 * and the same handling for auth errors, other status codes and network failures.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andrognito.flashbar.Flashbar;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.CreateTeamActivity;
import com.selnerel.Beatmysquad.Activity.JoinByCodeActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Activity.MakeContestActivity;
import com.selnerel.Beatmysquad.Adapter.ChallengeCategoryAdapter;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengesFragment extends Fragment {

    /**
     * Host activity, assigned in onCreateView. The click handlers, dialogs and network callbacks
     * all use it, so it must be set before onResume runs the loaders, which the fragment lifecycle
     * guarantees.
     */
    Context context;

    RecyclerView challenges;
    Button btnCreateTeam;
    SwipeRefreshLayout swipeRefresh;

    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    /**
     * Log tag, taken from the host activity's class name rather than this fragment's.
     */
    String TAG;
    /**
     * Stays null when no arguments were supplied, and is then sent as is with both requests.
     */
    String match_key;
    /**
     * Starts empty so the create-team button works before getMyTeams answers, passing team number
     * 1. Each successful team response replaces the whole list; nothing is appended.
     */
    ArrayList<TeamsGetSet> teamList = new ArrayList<>();

    public ChallengesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional, so a missing bundle leaves match_key null instead of throwing.
        if (getArguments()!=null){
            match_key = getArguments().getString("match_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root=inflater.inflate(R.layout.fragment_challenges, container, false);

        context=getActivity();
        // Runs after context is set, because it reads the activity's class.
        TAG=context.getClass().getSimpleName();

        session=new UserSessionManager(context);
        cd=new ConnectionDetector(context);
        // A single dialog is shared by both loaders. getContests shows it, and every outcome of
        // either request dismisses it.
        progressDialog= AppUtils.getProgressDialog(context);

        challenges=root.findViewById(R.id.challenges);
        challenges.setLayoutManager(new LinearLayoutManager(context));

        btnCreateTeam=root.findViewById(R.id.btnCreateTeam);
        btnCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is taken from teamList at click time. With two teams already loaded,
                // CreateTeamActivity receives teamNumber 3.
                context.startActivity(new Intent(context,CreateTeamActivity.class).putExtra("teamNumber",teamList.size()+1));
            }
        });

        swipeRefresh=root.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once, because getContests shows the progress
                // dialog instead. A pull reloads only the contests, not the teams.
                swipeRefresh.setRefreshing(false);
                getContests();
            }
        });

        root.findViewById(R.id.btnCreateContest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,MakeContestActivity.class));
            }
        });

        root.findViewById(R.id.btnJoinContest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,JoinByCodeActivity.class));
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists reload every time the fragment resumes, so a team created in
        // CreateTeamActivity updates the button label on return.
        getContests();
        getMyTeams();
    }

    /**
     * When offline, no request is made and a NoInternet bar offers a retry of this method.
     * Otherwise it shows the dialog and enqueues an asynchronous call with the session auth and
     * match key; Retrofit on Android delivers the callback on the main thread, so the views can be
     * touched there. A 200 installs a new ChallengeCategoryAdapter, 401 or 403 logs the user out,
     * and anything else offers a retry.
     */
    void getContests(){
        if (cd.isConnectingToInternet()){
            progressDialog.show();
            ApiClient.getClient().create(ApiInterface.class).getContests(session.getUserAuth(),match_key)
                    .enqueue(new Callback<ChallengesGetSet>() {
                        @Override
                        public void onResponse(Call<ChallengesGetSet> call, Response<ChallengesGetSet> response) {
                            progressDialog.dismiss();

                            try {
                                // Only exactly 200 counts as success; any other 2xx code falls
                                // through to the retry branch.
                                if (response.code()==200){
                                    // A null body throws here, and the outer catch turns that into
                                    // the retry dialog.
                                    ArrayList<ChallengesGetSet> list = response.body().getData();
                                  challenges.setAdapter(new ChallengeCategoryAdapter(context,list));


                                }else if (response.code()==401 || response.code()==403){
                                    // The session is cleared and the login screen opened.
                                    // finishAffinity then closes this activity and those below it
                                    // in the task, so Back cannot return to the logged-out
                                    // screens.
                                    session.LogOut();
                                    startActivity(new Intent(context,LoginActivity.class));
                                    ((Activity)context).finishAffinity();

                                    try {
                                        // The error body is expected as {"error":{"message":...}}.
                                        // A missing key or unreadable body is only logged, with no
                                        // toast.
                                        JSONObject jsonObject=new JSONObject(response.errorBody().string());
                                        AppUtils.showLog(TAG,jsonObject.toString());
                                        AppUtils.customToast(context, jsonObject.getJSONObject("error").getString("message"));
                                    } catch (JSONException | IOException e) {
                                        AppUtils.showLog(TAG,e.getMessage());
                                    }
                                }else {
                                    // Any other status, for example 500, shows a dialog whose
                                    // button calls getContests again.
                                    AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getContests();
                                        }
                                    });
                                }
                            }catch (Exception e){
                                // Catches anything thrown while handling a response, such as a
                                // null body, and offers the same retry.
                                AppUtils.showLog(TAG,e.getMessage());
                                AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getContests();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(Call<ChallengesGetSet> call, Throwable t) {
                            // Reached when no HTTP response was obtained, for example a network
                            // error or a response that could not be converted.
                            progressDialog.dismiss();
                            AppUtils.showLog(TAG,t.getMessage());
                            AppUtils.showLog(TAG,t.toString());

                            AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getContests();
                                }
                            });
                        }
                    });

        }else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getContests();
                }
            });
        }
    }

    /**
     * Follows the same flow as getContests but never shows the progress dialog, only dismisses it.
     * A 200 replaces teamList with getData().getPlayers() and relabels the button; for example,
     * two teams give "Create Team 3".
     */
    void getMyTeams(){

        if (cd.isConnectingToInternet()){
            ApiClient.getClient().create(ApiInterface.class).getMyTeams(session.getUserAuth(),match_key)
                    .enqueue(new Callback<TeamsGetSet>() {
                        @Override
                        public void onResponse(Call<TeamsGetSet> call, Response<TeamsGetSet> response) {
                            progressDialog.dismiss();

                            try {
                                if (response.code()==200){

                                    teamList=response.body().getData().getPlayers();
                                    // The label and the teamNumber extra both use size + 1, so
                                    // they always agree.
                                    btnCreateTeam.setText("Create Team "+(teamList.size()+1));
                                }else if (response.code()==401 || response.code()==403){
                                    // Same logout path as in getContests. If both requests get
                                    // 401, both run it.
                                    session.LogOut();
                                    startActivity(new Intent(context,LoginActivity.class));
                                    ((Activity)context).finishAffinity();

                                    try {
                                        JSONObject jsonObject=new JSONObject(response.errorBody().string());
                                        AppUtils.showLog(TAG,jsonObject.toString());
                                        AppUtils.customToast(context, jsonObject.getJSONObject("error").getString("message"));
                                    } catch (JSONException | IOException e) {
                                        AppUtils.showLog(TAG,e.getMessage());
                                    }
                                }else {
                                    // Retries call getMyTeams only, so the contest list is left as
                                    // it is.
                                    AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getMyTeams();
                                        }
                                    });
                                }
                            }catch (Exception e){
                                AppUtils.showLog(TAG,e.getMessage());
                                AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getMyTeams();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(Call<TeamsGetSet> call, Throwable t) {
                            progressDialog.dismiss();
                            AppUtils.showLog(TAG,t.getMessage());
                            AppUtils.showLog(TAG,t.toString());

                            AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getMyTeams();
                                }
                            });
                        }
                    });

        }else {
            // When offline, the contest request shows its own NoInternet bar too, so one resume
            // can show two of them.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getMyTeams();
                }
            });
        }
    }

}
