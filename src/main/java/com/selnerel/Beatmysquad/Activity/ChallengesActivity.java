/*
 * Hosts the match screen's three tabs: open contests, contests the user has joined, and the user's
 * teams. onCreate fills the header with team names and a countdown from the application-wide
 * GlobalVariables, then attaches a pager whose adapter builds each tab's fragment with the current
 * match key. The Volley queue created here is stopped in onDestroy.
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
import com.selnerel.Beatmysquad.Fragment.ChallengesFragment;
import com.selnerel.Beatmysquad.Fragment.JoinedChallengesFragment;
import com.selnerel.Beatmysquad.Fragment.MyTeamsFragment;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

public class ChallengesActivity extends BaseActivity {

    RequestQueue requestQueue;
    UserSessionManager session;

    TextView team1Name, team2Name, timeLeft;
    ConnectionDetector cd;
    Dialog progressDialog;
    GlobalVariables gv;
    TabLayout tab_layout;
    ViewPager viewPager;

    String TAG = this.getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges);

        cd = new ConnectionDetector(getApplicationContext());
        // The application object must be GlobalVariables; the match key, team names and match time
        // are all read from it rather than from the intent.
        gv = (GlobalVariables) getApplicationContext();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.wallet).setOnClickListener(v -> startActivity(new Intent(this, WalletActivity.class)));

        team1Name = findViewById(R.id.team1Name);
        team2Name = findViewById(R.id.team2Name);
        timeLeft = findViewById(R.id.timeLeft);
        team1Name.setText(gv.getTeam1_name());
        team2Name.setText(gv.getTeam2_name());

        // Counts down to the match time from gv, drawn into timeLeft.
        AppUtils.setCountDownTimer(this, gv.getMatch_time(), timeLeft);

        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);

        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        tab_layout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so nothing still queued on it is dispatched after the activity is gone.
        requestQueue.stop();
    }


    /**
     * Pages are created on demand and may be destroyed and recreated, so each fragment receives
     * the match key as arguments, read from gv when the page is built.
     */
    private class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // default sits before case 2, so any position other than 0 or 1 falls into the My
            // Teams page; only that page also gets "from" set to "upcoming".
            switch (position) {
                case 0:
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("match_key", gv.getMatch_key());
                    ChallengesFragment fragment0 = new ChallengesFragment();
                    fragment0.setArguments(bundle0);
                    return fragment0;
                case 1:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("match_key", gv.getMatch_key());
                    JoinedChallengesFragment fragment = new JoinedChallengesFragment();
                    fragment.setArguments(bundle1);
                    return fragment;
                default:
                case 2:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("match_key", gv.getMatch_key());
                    bundle2.putString("from", "upcoming");
                    MyTeamsFragment fragment2 = new MyTeamsFragment();
                    fragment2.setArguments(bundle2);
                    return fragment2;
            }
        }

        @Override
        public int getCount() {
            // Three pages, matching the titles below.
            return 3;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Same fallthrough as getItem: every position beyond 1 is titled "My Teams".
            switch (position) {
                case 0:
                    return "Contests";
                case 1:
                    return "My Contests";
                default:
                case 2:
                    return "My Teams";
            }
        }
    }
}
