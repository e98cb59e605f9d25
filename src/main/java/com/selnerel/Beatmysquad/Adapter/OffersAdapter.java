/*
 * Binds a list of offers to rows inflated from offer_single and fills each row's title and
 * description from the item at that position. The adapter keeps the caller's list object, so each
 * bind shows whatever that list holds at that moment.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Pojo.OffersGetSet;
import com.selnerel.Beatmysquad.R;

import java.util.ArrayList;

/**
 * Lists offers, one row each, showing title and description.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {

    /**
     * This is the caller's list, stored by reference and not copied. getItemCount and
     * onBindViewHolder both read it, so a null list fails on the first layout.
     */
    ArrayList<OffersGetSet> list;

    public OffersAdapter(Context context, ArrayList<OffersGetSet> list) {
        this.list = list;
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return new OffersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_single, parent, false));
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        holder.description.setText(list.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class OffersViewHolder extends RecyclerView.ViewHolder {
        TextView title, description;

        public OffersViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }
    }
}
