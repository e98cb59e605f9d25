/*
 * Shows a contest's prize bands in a list built once in onCreateView. onCreate swaps the empty
 * default list for the serialized one from the arguments when one is present, and the inner
 * PriceAdapter reads that fragment field directly. rankText turns each band's start position and
 * winner count into a rank label. The prize is formatted by AppUtils.StringifyNumber and shown
 * after a rupee sign.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Pojo.priceCardGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;

import java.util.ArrayList;

/**
 * Lists a contest's prize bands from the "price_list" argument: the rank range and its prize.
 */
public class PriceCardFragment extends Fragment {

    /**
     * The list starts empty, so a missing argument or a null "price_list" value shows an empty
     * list instead of failing.
     */
    ArrayList<priceCardGetSet> list = new ArrayList<>();

    public PriceCardFragment() {
        // Required empty public constructor
    }

    /**
     * Because of erasure, the element type of the cast is not checked at run time; that is why the
     * warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("price_list") != null) {
            list = (ArrayList<priceCardGetSet>) getArguments().getSerializable("price_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_price_card, container, false);
        RecyclerView priceList = root.findViewById(R.id.priceList);
        priceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        priceList.setAdapter(new PriceAdapter());
        return root;
    }

    /**
     * "#start" for a band of one winner, else "#start - #end". Example: start 4 with 7 winners gives
     * "#4 - #10".
     */
    static String rankText(priceCardGetSet band) {
        // Both values are strings and are trimmed before parsing. A blank or non-numeric value
        // throws NumberFormatException out of onBindViewHolder.
        int start = Integer.parseInt(band.getStart_position().trim());
        int winners = Integer.parseInt(band.getWinners().trim());
        if (winners == 1) {
            return "#" + start;
        }
        // The start rank counts as the first winner, hence the minus one. For example, start 1
        // with 3 winners gives "#1 - #3".
        return "#" + start + " - #" + (start + winners - 1);
    }

    /**
     * It holds no data of its own and reads the enclosing fragment's list, which is why it is an
     * inner class.
     */
    class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {

        @NonNull
        @Override
        public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PriceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.price_card_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PriceViewHolder holder, int position) {
            holder.rank.setText(rankText(list.get(position)));
            holder.price.setText("₹" + AppUtils.StringifyNumber(list.get(position).getPrice()));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class PriceViewHolder extends RecyclerView.ViewHolder {
            TextView rank, price;

            PriceViewHolder(View itemView) {
                super(itemView);
                rank = itemView.findViewById(R.id.rank);
                price = itemView.findViewById(R.id.price);
            }
        }
    }
}
