/*
 * Shows the captain picker as a RecyclerView of titled groups, pairing titles.get(i) with the
 * player group list.get(i). Each bind builds a new captainListAdapter for that group's players and
 * attaches it to the row's ExpandableHeightListView. The same players list is passed to every
 * group, so captain and vice-captain flags are shared across all groups.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.ExpandableHeightListView;

import java.util.ArrayList;

public class captainListTitleAdapter extends RecyclerView.Adapter<captainListTitleAdapter.MyViewHolder> {

    Context context;
    ArrayList<ArrayList<PlayersGetSet>> list;
    ArrayList<PlayersGetSet> players;
    ArrayList<String> titles;
    String category;
    String homeTeamName;

    public captainListTitleAdapter(Context context, ArrayList<ArrayList<PlayersGetSet>> list, ArrayList<String> titles, ArrayList<PlayersGetSet> players, String category, String homeTeamName) {
        this.context = context;
        this.list = list;
        this.titles = titles;
        this.players = players;
        this.category = category;
        this.homeTeamName = homeTeamName;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.captain_list_title, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // titles is indexed by the same position as list, so it needs at least as many entries as
        // list has groups.
        holder.title.setText(titles.get(position));
        ArrayList<PlayersGetSet> groupPlayers = list.get(position);
        holder.playerList.setExpanded(true);
        // A new inner adapter is created on each bind and keeps no state between binds; all
        // selection state lives in the shared players list.
        captainListAdapter adapter = new captainListAdapter(context, groupPlayers, players, category, homeTeamName);
        holder.playerList.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // The number of groups, not the number of titles, sets how many rows appear.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ExpandableHeightListView playerList;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            playerList = itemView.findViewById(R.id.playerList);
        }
    }
}
