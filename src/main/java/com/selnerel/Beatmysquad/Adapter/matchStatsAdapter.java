/*
 * Lists a player's per-match stats in a RecyclerView, one player_stats_list row per MatchesGetSet
 * from PlayerDetailsGetSet. Each bind copies the match short name, match date, total points and
 * selection figure of the entry at that position into the row's text views, with no formatting of
 * its own.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Pojo.PlayerDetailsGetSet;
import com.selnerel.Beatmysquad.R;

import java.util.ArrayList;

public class matchStatsAdapter extends RecyclerView.Adapter<matchStatsAdapter.MatchStatsViewHolder> {

    Context context;
    ArrayList<PlayerDetailsGetSet.MatchesGetSet> list;

    public matchStatsAdapter(Context context, ArrayList<PlayerDetailsGetSet.MatchesGetSet> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MatchStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MatchStatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_stats_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MatchStatsViewHolder holder, int position) {
        holder.match_name.setText(list.get(position).getShortname());
        holder.match_date.setText(list.get(position).getMatchdate());
        // Values go straight to setText, so any unit must already be part of the returned value or
        // the layout.
        holder.points.setText(list.get(position).getTotal_points());
        holder.selectedBy.setText(list.get(position).getSelectper());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the four row views once per holder so binds skip findViewById.
     */
    class MatchStatsViewHolder extends RecyclerView.ViewHolder {
        TextView match_name, match_date, selectedBy, points;

        public MatchStatsViewHolder(View itemView) {
            super(itemView);
            match_name = itemView.findViewById(R.id.match_name);
            match_date = itemView.findViewById(R.id.match_date);
            points = itemView.findViewById(R.id.points);
            selectedBy = itemView.findViewById(R.id.selectedBy);
        }
    }
}
