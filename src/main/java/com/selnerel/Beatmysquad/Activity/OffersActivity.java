/*
 * Shows a vertical list of offers handed over by the caller; no request is made here, and the list
 * comes entirely from the intent.
 */
package com.selnerel.Beatmysquad.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Adapter.OffersAdapter;
import com.selnerel.Beatmysquad.Pojo.OffersGetSet;
import com.selnerel.Beatmysquad.R;

import java.util.ArrayList;

public class OffersActivity extends BaseActivity {
   RecyclerView offers;
    ArrayList<OffersGetSet> offersList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText("Offers");
        offers = findViewById(R.id.offers);
        offers.setLayoutManager(new LinearLayoutManager(this));
        // The list comes from the serializable "offersList" extra through an unchecked cast; the
        // adapter gets it as is, so the caller decides its contents and order.
        offersList = (ArrayList<OffersGetSet>) getIntent().getSerializableExtra("offersList");

        offers.setAdapter(new OffersAdapter(this, offersList));



    }
}
