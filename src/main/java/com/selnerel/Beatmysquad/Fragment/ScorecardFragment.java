/*
 * Fetches one match's scorecard from the server and shows it in an expandable list. onCreate reads
 * the match key from the arguments, and onCreateView builds the helpers, wires the list and calls
 * getScorecard. getScorecard sends an authenticated Retrofit request and fills the list from the
 * reply in the callback. A 401 or 403 reply logs the user out and opens the login screen. Any
 * other failure offers a retry that calls getScorecard again, and having no connection shows a bar
 * whose action does the same. lastPosition is shared across expand events so that only one group
 * stays open at a time.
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
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Adapter.MatchScorecardAdapter;
import com.selnerel.Beatmysquad.Pojo.ScorecardGetSet;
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

public class ScorecardFragment extends Fragment {

    Context context;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    ConnectionDetector cd;
    UserSessionManager session;
    GlobalVariables gv;
    String TAG = "PlayerStatsFragment", match_key;
    ExpandableListView listScorecard;
    /**
     * Index of the group expanded most recently. The value -1 means no group has been expanded
     * yet, so the first expansion collapses nothing.
     */
    int lastPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // match_key stays null when no arguments were passed, and getScorecard sends it
            // unchanged.
            match_key = getArguments().getString("match_key");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scorecard, container, false);

        context = getActivity();
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        // The cast requires the application object to be a GlobalVariables; any other application
        // class throws ClassCastException here and view creation stops.
        gv = (GlobalVariables) context.getApplicationContext();

        progressDialog = AppUtils.getProgressDialog(context);
        requestQueue = Volley.newRequestQueue(context);

        listScorecard = view.findViewById(R.id.listScorecard);

        // Keep only one innings group expanded at a time
        listScorecard.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 0 open, expanding group 3 collapses group 0 and records 3.
                // Expanding the recorded group again collapses nothing.
                if (lastPosition != -1 && groupPosition != lastPosition) {
                    listScorecard.collapseGroup(lastPosition);
                }
                lastPosition = groupPosition;
                // Selects the opened group so the list scrolls to bring its header into view.
                listScorecard.setSelectedGroup(groupPosition);
            }
        });

        getScorecard();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the dispatcher threads of the Volley queue that onCreateView created, so they end
        // with the view.
        requestQueue.stop();
    }

    void getScorecard() {
        // Connectivity is checked before the progress dialog is shown, so going offline never
        // leaves a dialog on screen.
        if (cd.isConnectingToInternet()) {

            progressDialog.show();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<ScorecardGetSet> call = apiService.getMatchScorecard(session.getUserAuth(), match_key);
            call.enqueue(new Callback<ScorecardGetSet>() {
                @Override
                public void onResponse(Call<ScorecardGetSet> call, Response<ScorecardGetSet> response) {

                    // The dialog is dismissed first on every reply so that none of the branches
                    // below leaves it showing.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, response.message());

                    // Only 200 counts as success. Other 2xx codes fall through to the retry branch
                    // at the end.
                    if (response.code() == 200) {
                        try {

                            ArrayList<ScorecardGetSet> list = response.body().getData();
                            if (list != null) {
                                // A null data list leaves any adapter set by an earlier load in
                                // place.
                                listScorecard.setAdapter(new MatchScorecardAdapter(context, list));
                            }

                        } catch (Exception e) {
                            // Any exception while reading the body or building the adapter is
                            // logged and turned into a retry prompt instead of escaping the
                            // callback.
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getScorecard();
                                }
                            });
                        }
                    } else if (response.code() == 401 || response.code() == 403) {
                        // Rejected credentials clear the session and open the login screen.
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so Back cannot return here.
                        session.LogOut();
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                        try {
                            // The error body is expected to be JSON with an "error" object holding
                            // a "message", which is shown as a toast. Read or parse failures are
                            // only logged.
                            JSONObject error = new JSONObject(response.errorBody().string());
                            AppUtils.showLog(TAG, error.toString());
                            AppUtils.customToast(context, error.getJSONObject("error").getString("message"));
                        } catch (JSONException | IOException e) {
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    } else {
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getScorecard();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<ScorecardGetSet> call, Throwable t) {
                    // Reached when no HTTP response arrived at all. The cause is logged, the
                    // dialog is closed and the same retry is offered.
                    AppUtils.showLog(TAG, t.getMessage());
                    progressDialog.dismiss();
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getScorecard();
                        }
                    });
                }
            });
        } else {
            // Offline, no request is made. The bar's action repeats both the connectivity check
            // and the request.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getScorecard();
                }
            });
        }
    }
}
