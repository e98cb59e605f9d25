/*
 * Shows a leaderboard for one series at a time, loaded in pages as the user scrolls. getAllSeries
 * fetches the series list and fills a spinner; picking a series clears the old rows, resets paging
 * and calls getLeaderboard, and the scroll listener calls it again with a larger offset when the
 * list reaches its bottom. Both requests share the session auth token and the progress dialog, log
 * the user out on 401 or 403, and offer a retry on other failures or when offline. The paging
 * state (skip, limit, canLoad, main_list, adapter, series_id) is shared between the spinner
 * listener, the scroll listener and the response handler.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Adapter.SeriesLeaderboardAdapter;
import com.selnerel.Beatmysquad.Adapter.SpinnerAdapter;
import com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet;
import com.selnerel.Beatmysquad.Pojo.SeriesGetSet;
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

public class SeriesLeaderboardActivity extends BaseActivity {
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * The cast requires the application class to be GlobalVariables; otherwise it throws
     * ClassCastException.
     */
    GlobalVariables gv;

    LinearLayout noDataLL;

    Spinner seriesSpinner;
    RecyclerView leaderboardRV;

    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes straight into
     * it.
     */
    ArrayList<SeriesGetSet>list_series;
    /**
     * Holds every page loaded so far for the selected series; the adapter is given this same list,
     * so adding to it and notifying is enough to show new rows.
     */
    ArrayList<com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet> main_list;

    SeriesLeaderboardAdapter adapter;

    /**
     * Selected series, read by the scroll listener when it asks for the next page.
     */
    int series_id;

    String TAG = SeriesLeaderboardActivity.this.getClass().getSimpleName();

    /**
     * skip is the offset of the next page and limit its size; the first page uses skip 0, and
     * reaching the bottom makes skip 10, asking for entries 11 to 20.
     */
    int skip = 0, limit = 10;
    /**
     * Set to false once a page comes back empty or unsuccessful, which stops further scroll loads
     * until another series is picked.
     */
    boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_leaderboard);

        main_list = new ArrayList<>();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv = findViewById(R.id.title);
        tv.setText("Leaderboard");

        session = new UserSessionManager(SeriesLeaderboardActivity.this);
        cd = new ConnectionDetector(SeriesLeaderboardActivity.this);
        progressDialog = AppUtils.getProgressDialog(SeriesLeaderboardActivity.this);
        requestQueue = Volley.newRequestQueue(SeriesLeaderboardActivity.this);
        gv = (GlobalVariables) this.getApplicationContext();

        seriesSpinner = findViewById(R.id.seriesSpinner);

        leaderboardRV = findViewById(R.id.leaderboardRV);
        leaderboardRV.setLayoutManager(new LinearLayoutManager(SeriesLeaderboardActivity.this));

        noDataLL = findViewById(R.id.noDataLL);

        leaderboardRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //if recyclerView can't scroll further down & load is true then call API again
                if (!recyclerView.canScrollVertically(1) && canLoad && cd.isConnectingToInternet()) {
                    // Runs when the list cannot scroll further down, loading is still allowed and
                    // there is a connection; skip is advanced before the call because
                    // getLeaderboard reads the field for its offset.
                    skip = skip + limit;
                    getLeaderboard(series_id);
                }
            }
        });

        // The first leaderboard page is requested from the spinner's selection listener once the
        // series arrive, not from here.
        getAllSeries();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in onCreate along with the activity.
        requestQueue.stop();
    }

    /**
     * Loads the series list into the spinner; on success nothing else is fetched until the spinner
     * reports a selection.
     */
    void getAllSeries() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<SeriesGetSet> seriesCall = apiInterface.getAllSeries(session.getUserAuth(), "1");
            seriesCall.enqueue(new Callback<SeriesGetSet>() {
                @Override
                public void onResponse(Call<SeriesGetSet> call, Response<SeriesGetSet> response) {
                    progressDialog.dismiss();
                    if (response.code() == 200) {
                        list_series = response.body().getData();

                        // Names are copied in list order so that spinner position i stands for
                        // list_series.get(i).
                        String[] seriesNames = new String[list_series.size()];

                        for (int i = 0; i < list_series.size(); i++) {
                            seriesNames[i] = list_series.get(i).getName();
                        }

                        seriesSpinner.setAdapter(new SpinnerAdapter(SeriesLeaderboardActivity.this, seriesNames));

                        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                series_id = list_series.get(position).getId();
                                // A newly picked series starts again from its first page.
                                main_list.clear();
                                skip = 0;
                                canLoad = true;
                                // The adapter is null until some page with rows has arrived;
                                // notifying it here removes the old series' rows right away,
                                // before the new page loads.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                getLeaderboard(series_id);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else if (response.code() == 401 || response.code() == 403) {
                        // On 401 or 403 the session is cleared, LoginActivity is started and
                        // finishAffinity closes this activity and those below it in the task; the
                        // server's error.message is then shown if the error body parses, and a
                        // parse or read failure is only logged.
                        session.LogOut();
                        startActivity(new Intent(SeriesLeaderboardActivity.this, LoginActivity.class));
                        finishAffinity();
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            AppUtils.showLog(TAG, jsonObject.toString());
                            AppUtils.customToast(SeriesLeaderboardActivity.this, jsonObject.getJSONObject("error").getString("message"));
                        } catch (JSONException | IOException e) {
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    } else {
                        // Any other status offers a retry that reloads the whole series list.
                        AppUtils.showRetryOption(SeriesLeaderboardActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getAllSeries();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<SeriesGetSet> call, Throwable t) {
                    // A network-level failure gets the same retry as an unexpected status.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, t.toString());
                    AppUtils.showLog(TAG, t.getMessage());
                    AppUtils.showRetryOption(SeriesLeaderboardActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getAllSeries();
                        }
                    });
                }
            });
        } else {
            // Offline, no request is made; the Flashbar action tries again.
            AppUtils.NoInternet(SeriesLeaderboardActivity.this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getAllSeries();
                }
            });
        }
    }

    /**
     * Requests one page for series_id at the current skip and limit, adding its rows to main_list;
     * the parameter shadows the series_id field and is the value used by the retries below.
     */
    void getLeaderboard(int series_id) {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<LiveLeaderboardGetSet> leaderboardCall = apiInterface.getSeriesLeaderboard(session.getUserAuth(), series_id, skip, limit);
            leaderboardCall.enqueue(new Callback<LiveLeaderboardGetSet>() {
                @Override
                public void onResponse(Call<LiveLeaderboardGetSet> call, Response<LiveLeaderboardGetSet> response) {
                    progressDialog.dismiss();
                    if (response.code() == 200) {
                        // A response with success false ends paging for this series, the same as
                        // an empty page.
                        if (response.body().isSuccess()) {
                            ArrayList<com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet> inner_list = response.body().getData().getTeams();
                            if (inner_list.size() > 0) {
                                //if inner_list has some records then add it to main_list
                                main_list.addAll(inner_list);

                                // skip 0 marks the first page of a series, so a new adapter is
                                // bound to main_list; later pages only notify, e.g. a 10-entry
                                // page at skip 10 takes main_list from 10 to 20 rows.
                                if (skip == 0) {
                                    adapter = new SeriesLeaderboardAdapter(SeriesLeaderboardActivity.this, main_list);
                                    leaderboardRV.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // With 25 entries the pages hold 10, 10 and 5; the next scroll
                                // asks at skip 30, gets none and sets canLoad to false, so
                                // scrolling makes no more calls until another series is picked.
                                canLoad = false;
                            }
                        } else {
                            canLoad = false;
                        }
                        // Uses the total loaded so far, so the empty view shows only when the
                        // series has no entries at all, not when a later page comes back empty.
                        if (main_list.size() == 0) {
                            noDataLL.setVisibility(View.VISIBLE);
                        } else {
                            noDataLL.setVisibility(View.GONE);
                        }
                    } else if (response.code() == 401 || response.code() == 403) {
                        // Same logout path as in getAllSeries.
                        session.LogOut();
                        startActivity(new Intent(SeriesLeaderboardActivity.this, LoginActivity.class));
                        finishAffinity();
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            AppUtils.showLog(TAG, jsonObject.toString());
                            AppUtils.customToast(SeriesLeaderboardActivity.this, jsonObject.getJSONObject("error").getString("message"));
                        } catch (JSONException | IOException e) {
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    } else {
                        // A retry asks for the same page, since skip is left as it was when this
                        // request was made.
                        AppUtils.showRetryOption(SeriesLeaderboardActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLeaderboard(series_id);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<LiveLeaderboardGetSet> call, Throwable t) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, t.toString());
                    AppUtils.showLog(TAG, t.getMessage());
                    AppUtils.showRetryOption(SeriesLeaderboardActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLeaderboard(series_id);
                        }
                    });
                }
            });
        } else {
            // The scroll listener checks the connection itself, so this branch is reached from a
            // spinner selection or a retry.
            AppUtils.NoInternet(SeriesLeaderboardActivity.this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getLeaderboard(series_id);
                }
            });
        }
    }
}
