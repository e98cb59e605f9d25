/*
 * Builds a nested list. Each outer row binds one ChallengesGetSet category to its title and an
 * inner RecyclerView, filled with a new JoinedChallengeListAdapter over that category's contests.
 * The inner layout manager is created once per view holder, and only the adapter changes when a
 * row is re-bound.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.R;

import java.util.ArrayList;

/**
 * One row per contest category: its title, then its contests listed by JoinedChallengeListAdapter,
 * which carries the join flow and the details tap.
 */
public class ChallengeCategoryAdapter extends RecyclerView.Adapter<ChallengeCategoryAdapter.CategoryViewHolder> {

    Context context;
    ArrayList<ChallengesGetSet> list;

    public ChallengeCategoryAdapter(Context context, ArrayList<ChallengesGetSet> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_category_single, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        // A new inner adapter on every bind means a recycled row shows the contests of the
        // category it is now bound to.
        holder.contests.setAdapter(new JoinedChallengeListAdapter(context, list.get(position).getContest()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView contests;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            contests = itemView.findViewById(R.id.contests);
            // Set once per holder using the context passed to this adapter, not the parent view's
            // context.
            contests.setLayoutManager(new LinearLayoutManager(context));
            // The page scrolls as a whole, so the inner list does not scroll on its own.
            contests.setNestedScrollingEnabled(false);
        }
    }
}
