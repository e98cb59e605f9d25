/*
 * Supplies banner pages to a ViewPager. instantiateItem inflates banner_item, loads the banner
 * image with Picasso, adds the page to the container and returns the view itself as the page key.
 * isViewFromObject and destroyItem cast that key to LinearLayout, so the banner_item root must be
 * a LinearLayout. Tapping an image opens the banner's URL, if it has one, through an ACTION_VIEW
 * intent.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selnerel.Beatmysquad.Pojo.bannerGetSet;
import com.selnerel.Beatmysquad.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SlideBannerAdapter extends PagerAdapter {

    Context context;
    ArrayList<bannerGetSet> list;
    LayoutInflater inflater;

    public SlideBannerAdapter(Context context, ArrayList<bannerGetSet> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.banner_item, null);

        ImageView image = view.findViewById(R.id.imageView);
        Picasso.get().load(list.get(position).getImage()).into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the list at tap time; a null or empty URL makes the tap do
                // nothing.
                if (list.get(position).getUrl() != null) {
                    if (!list.get(position).getUrl().equals("")) {
                        try {
                            Intent iUrl = new Intent(Intent.ACTION_VIEW);
                            iUrl.setData(Uri.parse(list.get(position).getUrl()));
                            // Any exception from starting the activity, such as no app being able
                            // to handle the URI, is caught and ignored.
                            context.startActivity(iUrl);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        // The pager expects instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
