/*
 * Shows series leaderboard entries in a RecyclerView, one live_leaderboard_single row per
 * LiveLeaderboardGetSet in the list passed in. The constructor builds helper objects from the
 * context. onCreateViewHolder inflates a row and caches its views in LeaderboardViewHolder, and
 * onBindViewHolder fills them from the entry at the bound position. The list is held by reference,
 * so the caller changes it and notifies the adapter for rows to update.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SeriesLeaderboardAdapter extends RecyclerView.Adapter<SeriesLeaderboardAdapter.LeaderboardViewHolder> {

    Context context;
    ArrayList<LiveLeaderboardGetSet> list;
    UserSessionManager session;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    String TAG = "SeriesLeaderboardAdapter";
    GlobalVariables gv;

    /**
     * Every helper is created from the given context. The cast of the application context to
     * GlobalVariables throws ClassCastException unless the app's Application class is
     * GlobalVariables.
     */
    public SeriesLeaderboardAdapter(Context context, ArrayList<LiveLeaderboardGetSet> list) {
        this.context = context;
        this.list = list;
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);
        requestQueue = Volley.newRequestQueue(context);
        gv = ((GlobalVariables) context.getApplicationContext());
    }

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeaderboardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_leaderboard_single, parent, false));
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        // Picasso is asked to load only when the image string is non-empty; an empty string leaves
        // whatever image the ImageView already shows.
        if (!list.get(position).getImage().equals("")) {
            Picasso.get().load(list.get(position).getImage()).into(holder.userImage);
        }
        holder.teamName.setText(list.get(position).getTeam());
        // The shared row layout has team number and winning amount fields, and this leaderboard
        // hides both on every bind.
        holder.teamNumber.setVisibility(View.GONE);
        // For example, points 120 and rank 3 give the texts "120 Pts" and "#3".
        holder.points.setText(list.get(position).getPoints() + " Pts");
        holder.rank.setText("#" + list.get(position).getRank());
        holder.winningAmount.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binds skip findViewById.
     */
    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        TextView teamName, teamNumber, points, rank, winningAmount;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.userImage);
            teamName = itemView.findViewById(R.id.teamName);
            teamNumber = itemView.findViewById(R.id.teamNumber);
            points = itemView.findViewById(R.id.points);
            rank = itemView.findViewById(R.id.rank);
            winningAmount = itemView.findViewById(R.id.winningAmount);
        }
    }
}
