/*
 * Shows the details of one live contest entry. It reads a serialized ChallengesGetSet from the
 * launching intent, fills the header text views from it in LoadData, then sets up a two-tab pager.
 * onCreate has to look up every view before calling LoadData, because LoadData writes to those
 * views and creates the pager adapter. The adapter reads the same data field each time it builds a
 * tab's fragment, and the Volley queue created here is stopped in onDestroy.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Fragment.LeaderboardLiveFragment;
import com.selnerel.Beatmysquad.Fragment.PriceCardFragment;
import com.selnerel.Beatmysquad.Pojo.ChallengesGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

public class LiveChallengeDetailsActivity extends BaseActivity {

    TextView prizeAmount,bonus,entryFee,firstprize,percentageWinner,confirmed,entries,teamName,winAmount,points,rank;
    ChallengesGetSet data;
    ConnectionDetector cd;
    GlobalVariables gv;
    RequestQueue requestQueue;
    UserSessionManager session;
    ProgressDialog progressDialog;
    String TAG = LiveChallengeDetailsActivity.this.getClass().getSimpleName();
    TabLayout tab_layout;
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_challenge_details);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView)findViewById(R.id.title)).setText("Back");

        // The intent must carry a bundle extra under "datum" with the serializable stored under
        // "datum_". If that bundle is absent, getBundleExtra returns null and this line throws
        // before any view is set up.
        data = (ChallengesGetSet) getIntent().getBundleExtra("datum").getSerializable("datum_");
        cd = new ConnectionDetector(getApplicationContext());
        gv = ((GlobalVariables) getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        progressDialog = AppUtils.getProgressDialog(LiveChallengeDetailsActivity.this);

        prizeAmount = findViewById(R.id.prizeAmount);
        bonus = findViewById(R.id.bonus);
        entryFee = findViewById(R.id.entryFee);
        firstprize = findViewById(R.id.firstprize);
        percentageWinner = findViewById(R.id.percentageWinner);
        confirmed = findViewById(R.id.confirmed);
        entries = findViewById(R.id.entries);
        teamName = findViewById(R.id.teamName);
        winAmount = findViewById(R.id.winAmount);
        points = findViewById(R.id.points);
        rank = findViewById(R.id.rank);
        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        LoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue that onCreate created, so it stops processing
        // requests once the activity is gone.
        requestQueue.stop();
    }

    void LoadData(){

        // The bonus badge appears only when is_bonus is exactly 1; any other value hides it.
        if (data.getIs_bonus()==1){
            bonus.setText(data.getBonus_percentage()+"% Bonus");
            bonus.setVisibility(View.VISIBLE);
        }else{
            bonus.setVisibility(View.GONE);
        }

        // A multi_entry of 0 means one team per user. Any other value shows the team limit, so a
        // team_limit of 6 gives "6 Entries".
        if (data.getMulti_entry()==0){
            entries.setText("Single Entry");
        }else {
            entries.setText(data.getTeam_limit()+" Entries");
        }

        // The first prize comes from the first row of the price card. An empty card falls back to
        // the contest's whole win amount.
        if (data.getPrice_card().size()>0)
            firstprize.setText("₹"+ AppUtils.StringifyNumber( data.getPrice_card().get(0).getPrice()));
        else
            firstprize.setText("₹"+ AppUtils.StringifyNumber( data.getWin_amount()));

        if (data.getContest_type().equals("Amount")){
            // Integer division truncates: 3 winners out of 7 maximum users gives 300/7 = 42, shown
            // as "42% Winners". A maximum_user of 0 makes this throw ArithmeticException.
            int percentWinners = (data.getTotalwinners()*100)/data.getMaximum_user();
            percentageWinner.setText(percentWinners+"% Winners");
        }else {
            // Contest types other than "Amount" show the stored winning percentage without
            // computing it.
            percentageWinner.setText(data.getWinning_percentage()+"% Winners");
        }

        entryFee.setText("₹"+ AppUtils.StringifyNumber( data.getEntryfee()));
        // This is an exact string match, so only the text "0" labels the contest as practice.
        if (data.getWin_amount().equals("0")){
            prizeAmount.setText("Net Practice");
        }else {
            prizeAmount.setText("₹"+ AppUtils.StringifyNumber(data.getWin_amount()));
        }

        teamName.setText(session.getTeamName()+" - T"+data.getTeamnumber());
        points.setText(data.getPoints()+" Points");
        rank.setText("#"+data.getRank());
        // A nonzero winning amount takes priority. Otherwise a rank within the winner count, such
        // as rank 3 with 5 winners, shows the winning-zone label; a worse rank hides the view.
        if (data.getWinningamount()!=0){
            winAmount.setVisibility(View.VISIBLE);
            winAmount.setText("Won ₹"+(data.getWinningamount()));
        }else if (data.getRank()<=data.getTotalwinners()){
            winAmount.setVisibility(View.VISIBLE);
            winAmount.setText("In Winning Zone");
        }else {
            winAmount.setVisibility(View.GONE);
        }
        // The adapter is attached only after data has been read, because its getItem reads that
        // field.
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        tab_layout.setupWithViewPager(viewPager);
    }

    /**
     * Builds tab fragments on demand through getItem, passing each fragment its slice of the
     * contest data as arguments.
     */
    class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Position 0 is the prize card. Any other position falls through to the leaderboard,
            // and getCount limits the positions to 0 and 1.
            switch (i) {

                case 0:
                    PriceCardFragment fragment = new PriceCardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("price_list", data.getPrice_card());
                    fragment.setArguments(bundle);
                    return fragment;

                default:
                    LeaderboardLiveFragment fragment1 = new LeaderboardLiveFragment();
                    Bundle bundle1 = new Bundle();
                    // The leaderboard receives only the contest id and the winner count, not the
                    // whole contest object.
                    bundle1.putString("challenge_id",data.getId());
                    bundle1.putInt("Totalwinners",data.getTotalwinners());
                    fragment1.setArguments(bundle1);
                    return fragment1;
            }

        }

        @Override
        public int getCount() {
            return 2;
        }

        //This method returns the title of the tab according to the position.
        @Override
        public CharSequence getPageTitle(int position) {

            // The titles follow the same position order as getItem, so tab labels match their
            // pages.
            switch (position) {

                case 0:
                    return "Winnings";

                default:
                    return "Leaderboard";
            }
        }
    }

}
