/*
 * Shows a live match screen: a header with both team names and the match status from
 * GlobalVariables, over four swipeable tabs. The tabs are the user's joined contests, their teams,
 * player stats and the scorecard. Each tab fragment is built on demand and gets the current match
 * key in its arguments. The teams tab also gets "from" set to "live".
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Fragment.JoinedLiveChallengesFragment;
import com.selnerel.Beatmysquad.Fragment.MyTeamsFragment;
import com.selnerel.Beatmysquad.Fragment.PlayerStatsFragment;
import com.selnerel.Beatmysquad.Fragment.ScorecardFragment;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

public class LiveChallengeActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    TextView team1Name, team2Name, timeLeft;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    UserSessionManager session;
    GlobalVariables gv;
    Dialog progressDialog;

    ViewPager viewPager;
    TabLayout tab_layout;

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and call getItem again later. So
     * each call builds a fresh Bundle and reads the match key from GlobalVariables at that time.
     */
    private class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            // getCount limits positions to 0–3, so the default branch serves position 3, the
            // scorecard.
            switch (position) {
                case 0:
                    bundle.putString("match_key", gv.getMatch_key());
                    JoinedLiveChallengesFragment liveChallengesFragment = new JoinedLiveChallengesFragment();
                    liveChallengesFragment.setArguments(bundle);
                    return liveChallengesFragment;

                case 1:
                    bundle.putString("match_key", gv.getMatch_key());
                    // "from" is set only for the teams tab. The other tabs receive the match key
                    // alone.
                    bundle.putString("from", "live");
                    MyTeamsFragment myTeamsFragment = new MyTeamsFragment();
                    myTeamsFragment.setArguments(bundle);
                    return myTeamsFragment;

                case 2:
                    bundle.putString("match_key", gv.getMatch_key());
                    PlayerStatsFragment playerStatsFragment = new PlayerStatsFragment();
                    playerStatsFragment.setArguments(bundle);
                    return playerStatsFragment;

                default:
                    bundle.putString("match_key", gv.getMatch_key());
                    ScorecardFragment scorecardFragment = new ScorecardFragment();
                    scorecardFragment.setArguments(bundle);
                    return scorecardFragment;
            }
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle, or tabs and pages fall
            // out of step.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, with the default again covering
            // position 3.
            switch (position) {
                case 0:
                    return "My Contests";
                case 1:
                    return "My Teams";

                case 2:
                    return "Player Stats";

                default:
                    return "ScoreCard";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_challenge);

        cd = new ConnectionDetector(getApplicationContext());
        gv = ((GlobalVariables) getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        progressDialog = AppUtils.getProgressDialog(LiveChallengeActivity.this);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.wallet).setOnClickListener(view -> startActivity(new Intent(LiveChallengeActivity.this, WalletActivity.class)));

        team1Name = findViewById(R.id.team1Name);
        team2Name = findViewById(R.id.team2Name);
        timeLeft = findViewById(R.id.timeLeft);

        team1Name.setText(gv.getTeam1_name());
        team2Name.setText(gv.getTeam2_name());
        // Unlike the join screen, the time slot here shows the match status text rather than a
        // countdown.
        timeLeft.setText(gv.getMatchStatus());

        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new LiveChallengeActivity.SectionPagerAdapter(getSupportFragmentManager()));
        // Tabs are created from getPageTitle and kept in sync with swipes, so this must run after
        // the adapter is set.
        tab_layout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

}
