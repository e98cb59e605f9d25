/*
 * Fetches the matches the user has joined for one game type and splits them across three tabs:
 * upcoming, live and completed. onCreateView sets up the helpers and calls getMatches. On a 200
 * reply, getMatches builds a new sectionPagerAdapter from the list and attaches the TabLayout to
 * the pager. The adapter's constructor sorts the matches into the outer list_upcoming, list_live
 * and list_completed fields, which getItem later reads, so those lists are filled before any page
 * is created. Each page is a JoinedMatchesFragment that receives its list and status name as
 * arguments. Auth rejections log the user out, and other failures offer a retry.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Pojo.MatchListGetSet;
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

public class SportsJoinedMatchesFragment extends Fragment {

    Context context;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    ConnectionDetector cd;
    UserSessionManager session;
    String TAG = "SportsJoinedMatchesFragment", game_type;
    /**
     * Holds the full joined list from the latest successful reply. The adapter keeps its own
     * reference to the same list.
     */
    ArrayList<MatchListGetSet> list;

    TabLayout tab_layout;
    ViewPager viewPager;

    /**
     * Per-status lists shared between the adapter's constructor, which rebuilds them, and getItem,
     * which reads them. Each new adapter replaces all three.
     */
    ArrayList<MatchListGetSet> list_upcoming, list_live, list_completed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // game_type stays null without arguments and is passed to getJoinedMatches as is.
            game_type = getArguments().getString("game_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sports_joined_matches, container, false);

        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);

        tab_layout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewPager);

        // The pager stays empty until this request succeeds, because the adapter is only created
        // from its reply.
        getMatches();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }


    void getMatches() {
        if (cd.isConnectingToInternet()) {

            progressDialog.show();
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<MatchListGetSet> call = apiService.getJoinedMatches(session.getUserAuth(), game_type);
            call.enqueue(new Callback<MatchListGetSet>() {
                @Override
                public void onResponse(Call<MatchListGetSet> call, Response<MatchListGetSet> response) {

                    // The dialog is dismissed before the isAdded guard so that it closes even when
                    // the fragment is already gone.
                    progressDialog.dismiss();
                    // A reply that arrives after the user has left finds no screen to fill.
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showLog(TAG, "Status code : " + response.code());
                    AppUtils.showLog(TAG, "Status code : " + response);

                    if (response.code() == 200) {
                        list = response.body().getData();
                        // The child fragment manager is used because the pager's pages are nested
                        // inside this fragment. Building a new adapter per reply re-sorts all
                        // three status lists from the fresh data.
                        viewPager.setAdapter(new sectionPagerAdapter(getChildFragmentManager(), list));
                        // The tabs are attached after the adapter is set, so TabLayout takes its
                        // three titles from getPageTitle.
                        tab_layout.setupWithViewPager(viewPager);
                    } else if (response.code() == 401 || response.code() == 403) {
                        // Rejected credentials clear the session and open the login screen.
                        // finishAffinity closes this activity and the ones below it in the task.
                        session.LogOut();
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                        try {
                            // The error body is read as JSON, and the message inside its "error"
                            // object is shown as a toast. A failure to read or parse it is only
                            // logged.
                            JSONObject error = new JSONObject(response.errorBody().string());
                            AppUtils.showLog(TAG, error.toString());
                            AppUtils.customToast(context, error.getJSONObject("error").getString("message"));
                        } catch (JSONException | IOException e) {
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    } else {
                        // Any other status, including other 2xx codes, shows a retry prompt whose
                        // button calls getMatches again.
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
                    progressDialog.dismiss();
                    // Same guard as in onResponse, placed after the dismissal so that a late
                    // failure shows no prompt.
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getMatches();
                        }
                    });
                }
            });

        } else {
            // Offline, no request is made. The bar's action re-runs the connectivity check and the
            // fetch.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getMatches();
                }
            });
        }
    }

    class sectionPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<MatchListGetSet> list;

        /**
         * The constructor sorts the matches into the enclosing fragment's shared lists, so they
         * are ready before getItem runs.
         */
        public sectionPagerAdapter(FragmentManager fm, ArrayList<MatchListGetSet> list) {
            super(fm);
            this.list = list;

            list_upcoming = new ArrayList<>();
            list_live = new ArrayList<>();
            list_completed = new ArrayList<>();

            // Split the joined matches by status, one list per tab
            for (MatchListGetSet listGetSet : list) {
                // Statuses are matched without regard to case. Example: statuses Upcoming, LIVE,
                // completed and cancelled put one match in each tab and drop the cancelled one,
                // because no branch takes any other value.
                if (listGetSet.getJoinedmatchstatus().equalsIgnoreCase("upcoming")) {
                    list_upcoming.add(listGetSet);
                } else if (listGetSet.getJoinedmatchstatus().equalsIgnoreCase("live")) {
                    list_live.add(listGetSet);
                } else if (listGetSet.getJoinedmatchstatus().equalsIgnoreCase("completed")) {
                    list_completed.add(listGetSet);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment on each call. The state adapter may call this again when a
            // page is recreated, and it then reads whatever the shared lists hold at that moment.
            JoinedMatchesFragment fragment = new JoinedMatchesFragment();
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    // The "list" and "match_type" keys are how the page fragment receives its
                    // data. Position 0 is upcoming, 1 is live and 2 is completed, matching the
                    // titles in getPageTitle.
                    bundle.putParcelableArrayList("list", list_upcoming);
                    bundle.putString("match_type", "upcoming");
                    break;
                case 1:
                    bundle.putParcelableArrayList("list", list_live);
                    bundle.putString("match_type", "live");
                    break;
                case 2:
                    bundle.putParcelableArrayList("list", list_completed);
                    bundle.putString("match_type", "completed");
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, so the adapter only requests positions 0 to 2, which are the
            // cases the switch in getItem covers.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Upcoming";
                case 1:
                    return "Live";
                // The default branch serves position 2, the last of the three pages.
                default:
                    return "Completed";
            }
        }
    }
}
