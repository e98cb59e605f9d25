/*
 * Lists the contests the user has joined in one match, with an empty-state panel when there are
 * none. The match key comes from the arguments. onResume and each pull-to-refresh call
 * getContests, which asks myjoinedcontests with the session auth and replaces the adapter with a
 * JoinedChallengeListAdapter. A 401 or 403 logs the user out and returns to login; other errors
 * and network failures offer a retry of the same request.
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
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andrognito.flashbar.Flashbar;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Adapter.JoinedChallengeListAdapter;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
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

public class JoinedChallengesFragment extends Fragment {

    Context context;
    /**
     * Null when no arguments were given, and then sent as null with the request.
     */
    String match_key;

    RecyclerView challenges;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Empty-state panel. It is toggled only after a successful response, so until then it keeps
     * the visibility set in the layout.
     */
    LinearLayout noContestLL;

    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    String TAG;

    public JoinedChallengesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!=null){
            match_key=getArguments().getString("match_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root=inflater.inflate(R.layout.fragment_joined_challenges, container, false);

        // Must be set before onResume, since the callbacks, dialogs and login intent all use it.
        context=getActivity();
        TAG=context.getClass().getSimpleName();

        session=new UserSessionManager(context);
        cd=new ConnectionDetector(context);
        // Shown before each request and dismissed on every outcome, including errors.
        progressDialog= AppUtils.getProgressDialog(context);

        challenges=root.findViewById(R.id.challenges);
        challenges.setLayoutManager(new LinearLayoutManager(context));

        noContestLL=root.findViewById(R.id.noContestLL);

        swipeRefresh=root.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the progress dialog shown by getContests takes its
                // place.
                swipeRefresh.setRefreshing(false);
                getContests();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so contests joined in another screen appear on return.
        getContests();
    }

    /**
     * When offline, no request is sent and a NoInternet bar offers a retry. Otherwise the call
     * runs asynchronously and its callback runs on the main thread.
     */
    void getContests(){
        if (cd.isConnectingToInternet()){
            progressDialog.show();
            ApiClient.getClient().create(ApiInterface.class).myjoinedcontests(session.getUserAuth(),match_key)
                    .enqueue(new Callback<ChallengesGetSet>() {
                        @Override
                        public void onResponse(Call<ChallengesGetSet> call, Response<ChallengesGetSet> response) {
                            progressDialog.dismiss();

                            try {
                                // Only 200 is success; any other 2xx code goes to the retry
                                // branch.
                                if (response.code()==200){
                                    ArrayList<ChallengesGetSet> list = response.body().getData();
                                    // A new adapter is created for each response, so the list is
                                    // replaced rather than merged.
                                    challenges.setAdapter(new JoinedChallengeListAdapter(context,list));

                                    // A null body or data list throws here and ends in the retry
                                    // dialog. An empty list shows the panel and hides it again
                                    // once contests exist.
                                    if(list.size() == 0){
                                        noContestLL.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        noContestLL.setVisibility(View.GONE);
                                    }
                                }else if (response.code()==401 || response.code()==403){
                                    // finishAffinity closes the activities below this one in the
                                    // task, so Back cannot reach screens that need the cleared
                                    // session.
                                    session.LogOut();
                                    startActivity(new Intent(context,LoginActivity.class));
                                    ((Activity)context).finishAffinity();

                                    try {
                                        // Expects {"error":{"message":...}}; a body that fails to
                                        // read or parse is only logged.
                                        JSONObject jsonObject=new JSONObject(response.errorBody().string());
                                        AppUtils.showLog(TAG,jsonObject.toString());
                                        AppUtils.customToast(context, jsonObject.getJSONObject("error").getString("message"));
                                    } catch (JSONException | IOException e) {
                                        AppUtils.showLog(TAG,e.getMessage());
                                    }
                                }else {
                                    AppUtils.showRetryOption(context,  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getContests();
                                        }
                                    });
                                }
                            }catch (Exception e){
                                // Catches anything thrown while handling the response, such as a
                                // null body.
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
                            // Called when no HTTP response arrived at all, for example on a
                            // network error.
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

}
