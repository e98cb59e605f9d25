/*
 * Feeds a fixed String array to a spinner, showing each string in a freshly inflated
 * spinner_single view.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnerel.Beatmysquad.R;

public class SpinnerAdapter extends BaseAdapter {

    Context context;
    String items[];

    public SpinnerAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object here and id 0 below for every row, so callers must read the
        // chosen text from the array by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new view on every call and does not reuse convertView. BaseAdapter also uses
        // this same view for the drop-down list.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_single, null);

        TextView text = view.findViewById(R.id.text);

        text.setText(items[position]);

        return view;
    }
}
