/*
 * Loads one match's player stats once, when the view is created, and lists each player's name,
 * selection share and points total. getPlayerStats checks the connection, shows a progress dialog
 * and requests the stats with the session's auth value. On a 200 reply, it sets a StatsAdapter
 * over the reply's data. The response type is both the envelope and the row type, because getData
 * of a PlayerStatsGetSet feeds an adapter over PlayerStatsGetSet items. Every failure route offers
 * a retry that calls getPlayerStats again.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Pojo.PlayerStatsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Player stats of the "match_key" match: each player's name, the share of teams that picked them and
 * their total points.
 */
public class PlayerStatsFragment extends Fragment {

    String TAG = "PlayerStatsFragment";
    Context context;
    /**
     * This is null when no arguments were given, and it is then sent to the request as is.
     */
    String match_key;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RecyclerView stats;

    public PlayerStatsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            match_key = getArguments().getString("match_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player_stats, container, false);
        // It is set before getPlayerStats runs because that method's callbacks and retry lambdas
        // use this context.
        context = getActivity();
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);

        stats = root.findViewById(R.id.stats);
        stats.setLayoutManager(new LinearLayoutManager(context));
        // Loading happens only here, so the list is refreshed only when a new view is created, not
        // on each resume.
        getPlayerStats();
        return root;
    }

    void getPlayerStats() {
        // The method returns before the dialog is shown, and the lambda given to NoInternet starts
        // the whole call again.
        if (!cd.isConnectingToInternet()) {
            AppUtils.NoInternet(context, flashbar -> getPlayerStats());
            return;
        }
        progressDialog.show();
        ApiClient.getClient().create(ApiInterface.class).getPlayerStats(session.getUserAuth(), match_key)
                .enqueue(new Callback<PlayerStatsGetSet>() {
                    @Override
                    public void onResponse(Call<PlayerStatsGetSet> call, Response<PlayerStatsGetSet> response) {
                        // The dialog is dismissed first in both callbacks, so it closes whichever
                        // branch follows.
                        progressDialog.dismiss();
                        // A null body or data throws inside this block and is caught below, where
                        // it is logged and a retry is offered.
                        try {
                            if (response.code() == 200) {
                                // Each successful reply builds a fresh adapter over that reply's
                                // list and replaces any earlier adapter.
                                stats.setAdapter(new StatsAdapter(response.body().getData()));
                            } else {
                                // Codes other than 200 are handed to CommonFunctions.onApiError,
                                // whose retry calls getPlayerStats.
                                CommonFunctions.onApiError(context, response, (dialog, which) -> getPlayerStats());
                            }
                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showRetryOption(context, (dialog, which) -> getPlayerStats());
                        }
                    }

                    @Override
                    public void onFailure(Call<PlayerStatsGetSet> call, Throwable t) {
                        // Network failures log the Throwable's toString, which carries its class
                        // and message, and then offer the same retry.
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, t.toString());
                        AppUtils.showRetryOption(context, (dialog, which) -> getPlayerStats());
                    }
                });
    }

    class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.StatsViewHolder> {
        ArrayList<PlayerStatsGetSet> list;

        StatsAdapter(ArrayList<PlayerStatsGetSet> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public StatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_stats_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StatsViewHolder holder, int position) {
            holder.playerName.setText(list.get(position).getPlayer_name());
            // The value is printed as given, with no rounding. For example, a selectper of "42"
            // shows "Selected by 42%".
            holder.selectedBy.setText("Selected by " + list.get(position).getSelectper() + "%");
            // The total is also printed as given, followed by " Pts".
            holder.points.setText(list.get(position).getTotal() + " Pts");
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class StatsViewHolder extends RecyclerView.ViewHolder {
            TextView playerName, selectedBy, points;

            StatsViewHolder(View itemView) {
                super(itemView);
                playerName = itemView.findViewById(R.id.playerName);
                selectedBy = itemView.findViewById(R.id.selectedBy);
                points = itemView.findViewById(R.id.points);
            }
        }
    }
}
