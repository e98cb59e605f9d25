/*
 * Shows the upcoming matches for one game type beneath a sliding banner carousel. onCreate reads
 * the game type and the banner list from the arguments. onCreateView binds the banners to a
 * ViewPager with a TabLayout as its page indicator, wires pull-to-refresh and calls getMatches.
 * getMatches fetches the match list using the session's auth value and sets a new adapter on each
 * successful reply, so the first load and every refresh both replace the whole list. Auth
 * rejections log out to the login screen, other failures offer a retry that calls getMatches
 * again, and having no connection shows a bar with the same action.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Adapter.MatchesUpcomingAdapter;
import com.selnerel.Beatmysquad.Adapter.SlideBannerAdapter;
import com.selnerel.Beatmysquad.Pojo.MatchListGetSet;
import com.selnerel.Beatmysquad.Pojo.bannerGetSet;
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

public class SportUpcomingFragment extends Fragment {

    String TAG = "SportUpcomingFragment", game_type;
    Context context;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    ConnectionDetector cd;
    UserSessionManager session;
    RecyclerView matches;

    ViewPager vpAdvertisments;
    TabLayout tab_adv;
    SwipeRefreshLayout swipeRefreshLayout;

    ArrayList<bannerGetSet> banners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // game_type is null when no arguments are given, and it is sent to the server
            // unchanged.
            game_type = getArguments().getString("game_type");
            // banners comes from the same arguments and is passed straight to SlideBannerAdapter
            // in onCreateView.
            banners = getArguments().getParcelableArrayList("banners");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sport_upcoming, container, false);

        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);

        matches = view.findViewById(R.id.matches);
        // RecyclerView needs a layout manager before it can lay out the adapter that getMatches
        // sets later. This one stacks the matches vertically.
        matches.setLayoutManager(new LinearLayoutManager(context));

        vpAdvertisments = view.findViewById(R.id.vpAdvertisments);
        tab_adv = view.findViewById(R.id.tab_adv);

        vpAdvertisments.setAdapter(new SlideBannerAdapter(context, banners));
        // setupWithViewPager creates one indicator tab per banner page, and the margin loop below
        // depends on those tabs already existing.
        tab_adv.setupWithViewPager(vpAdvertisments);

        // Space out the banner indicator tabs
        ViewGroup vg = (ViewGroup) tab_adv.getChildAt(0);
        // Child 0 of the TabLayout is the strip that holds the tab views. Casting each tab's
        // params to LinearLayout.LayoutParams depends on that strip being a LinearLayout.
        // setMargins takes raw pixels, so the 5-pixel gaps look narrower on denser screens.
        for (int j = 0; j < vg.getChildCount(); j++) {
            View tab = vg.getChildAt(j);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.setMargins(5, 0, 5, 0);
            tab.setLayoutParams(layoutParams);
            tab_adv.requestLayout();
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because getMatches shows its own progress
                // dialog. Nothing else in this class clears the spinner.
                swipeRefreshLayout.setRefreshing(false);
                getMatches();
            }
        });

        // First load, made as soon as the view exists. Later loads come from the refresh gesture
        // or from a retry.
        getMatches();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Volley queue created in onCreateView so its dispatcher threads end with the
        // view.
        requestQueue.stop();
    }


    void getMatches() {
        if (cd.isConnectingToInternet()) {

            // The dialog is shown only on the online path. Every reply and every failure below
            // dismisses it.
            progressDialog.show();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<MatchListGetSet> call = apiService.getMatches(session.getUserAuth(), game_type);
            call.enqueue(new Callback<MatchListGetSet>() {
                @Override
                public void onResponse(Call<MatchListGetSet> call, Response<MatchListGetSet> response) {

                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, "Status code : " + response.code());
                    AppUtils.showLog(TAG, "Status code : " + response);

                    // On a 200 reply the body's data list goes straight into a new adapter,
                    // replacing whatever the previous load showed.
                    if (response.code() == 200) {
                        ArrayList<MatchListGetSet> list = response.body().getData();
                        matches.setAdapter(new MatchesUpcomingAdapter(context, list));
                    } else if (response.code() == 401 || response.code() == 403) {
                        // Rejected credentials clear the session and open the login screen.
                        // finishAffinity closes this activity and the ones beneath it, so the user
                        // cannot go back to this list.
                        session.LogOut();
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                        try {
                            // The error body is parsed as JSON, and the message inside its "error"
                            // object is shown as a toast. A read or parse failure is only logged.
                            JSONObject error = new JSONObject(response.errorBody().string());
                            AppUtils.showLog(TAG, error.toString());
                            AppUtils.customToast(context, error.getJSONObject("error").getString("message"));
                        } catch (JSONException | IOException e) {
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    } else {
                        // Any other status, including other 2xx codes, ends in a retry prompt
                        // whose button calls getMatches again.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getMatches();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<MatchListGetSet> call, Throwable t) {
                    AppUtils.showLog(TAG, t.getMessage());
                    AppUtils.showLog(TAG, t.toString());
                    // Transport failure: the cause is logged twice (message and full description),
                    // then the dialog closes and the retry prompt appears.
                    progressDialog.dismiss();
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getMatches();
                        }
                    });
                }
            });

        } else {
            // Offline, no request is made. Tapping the bar's action repeats the connectivity check
            // and the fetch.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getMatches();
                }
            });
        }
    }
}
