/*
 * Lists transactions in a RecyclerView, one transaction_single row per AllTransactionsGetSet.
 * onBindViewHolder copies the type and transaction ID as plain text. It hands the created_at value
 * and the date view to AppUtils.setDate_Time_text to fill, and shows the amount after passing it
 * through AppUtils.StringifyNumber.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Pojo.AllTransactionsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;

import java.util.ArrayList;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.TransactionsViewHolder> {

    Context context;
    ArrayList<AllTransactionsGetSet> list;
    String TAG = "TransactionsAdapter";

    public TransactionsAdapter(Context context, ArrayList<AllTransactionsGetSet> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TransactionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_single, parent, false));
    }

    @Override
    public void onBindViewHolder(TransactionsViewHolder holder, int position) {
        holder.type.setText(list.get(position).getType());
        holder.transactionID.setText(list.get(position).getTransaction_id());
        AppUtils.setDate_Time_text(list.get(position).getCreated_at(), holder.date_time);
        // The amount text is a currency sign, a space and then the StringifyNumber result.
        holder.amount.setText("\u20B9 " + AppUtils.StringifyNumber(list.get(position).getAmount()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the four text views of one row, found once when the holder is created.
     */
    class TransactionsViewHolder extends RecyclerView.ViewHolder {
        TextView date_time, type, transactionID, amount;

        public TransactionsViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);
            transactionID = itemView.findViewById(R.id.transactionID);
            date_time = itemView.findViewById(R.id.date_time);
            amount = itemView.findViewById(R.id.amount);
        }
    }
}
