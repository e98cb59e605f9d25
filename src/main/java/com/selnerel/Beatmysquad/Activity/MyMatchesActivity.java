/*
 * Builds the screen of joined matches as a ViewPager with one SportsJoinedMatchesFragment page per
 * entry of Constant.listGames. The TabLayout is bound to that pager, so each tab's text is the
 * matching game's name from getPageTitle. The bottom bar's home, profile and more entries each
 * start their activity. The my-matches entry is tinted with colorPrimary to mark it as the current
 * screen.
 */
package com.selnerel.Beatmysquad.Activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Fragment.SportsJoinedMatchesFragment;
import com.selnerel.Beatmysquad.Pojo.gamesGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.Constant;

import java.util.ArrayList;

/**
 * The user's joined matches, one tab per game of Constant.listGames, with the bottom bar.
 */
public class MyMatchesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_matches);

        TabLayout tab_layout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        // As on the home screen, a single game needs no tab strip.
        if (Constant.listGames.size() <= 1) {
            tab_layout.setVisibility(View.GONE);
        }
        // The adapter holds Constant.listGames itself rather than a copy, so the page count and
        // titles come from that shared list.
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager(), Constant.listGames));
        // Tabs are generated from the adapter's page titles, so with two games there are two tabs,
        // each labelled with that game's name.
        tab_layout.setupWithViewPager(viewPager);

        // Each tap starts a new activity on top of this one; this activity is not finished.
        findViewById(R.id.homeLL).setOnClickListener(v -> startActivity(new Intent(this, HomeActivity.class)));
        findViewById(R.id.profileLL).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.moreLL).setOnClickListener(v -> startActivity(new Intent(this, MoreActivity.class)));

        ImageView myMatchesIcon = findViewById(R.id.myMatchesIcon);
        TextView myMatchesText = findViewById(R.id.myMatchesText);
        // Icon and text get the same colorPrimary tint, marking this bar entry as the screen now
        // open.
        myMatchesIcon.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
        myMatchesText.setTextColor(getColor(R.color.colorPrimary));
    }

    /**
     * One SportsJoinedMatchesFragment per game, given the game id as "game_type".
     */
    class SectionPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<gamesGetSet> type;

        SectionPagerAdapter(@NonNull FragmentManager fragmentManager, ArrayList<gamesGetSet> type) {
            super(fragmentManager);
            this.type = type;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            SportsJoinedMatchesFragment fragment = new SportsJoinedMatchesFragment();
            Bundle args = new Bundle();
            // The game id goes through String.valueOf, so the fragment always reads "game_type" as
            // a string, e.g. a game id of 2 arrives as "2".
            args.putString("game_type", String.valueOf(type.get(position).getGameid()));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // An empty game list gives a pager with no pages, and onCreate then hides the tab
            // strip as well.
            return type.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return type.get(position).getName();
        }
    }
}
