/*
 * getPlayers loads allPlayers and sportsData, then creates one tab per position; selecting a tab
 * refills the adapter with that position's players. A row tap goes through togglePlayer, which
 * asks pickRefusal before adding. refresh then redraws the header, tab labels and rows, and
 * enables Next only for a complete team. Every count, side tally and credit sum is recomputed by
 * scanning selectedPlayers, so that list is the one piece of state to keep right. Preview and Next
 * both send selectedPlayers, together with sportsData's limits, to the next screen.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Pojo.PlayerPosition;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the players of a new team for gv's match under the sport's rules (team size, credits,
 * each position's min/max, the minimum from each side), one tab per position. Next hands the
 * picked players to CaptainActivity; a team saved there finishes this screen too.
 */
public class CreateTeamActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to tell CaptainActivity's result from others.
     */
    static final int REQUEST_CAPTAIN = 1;
    /**
     * Drops trailing zeros: 9.0 prints "9", 8.5 prints "8.5", and 8.25 prints "8.25".
     */
    static final DecimalFormat CREDIT_FORMAT = new DecimalFormat("0.##");

    String TAG = "CreateTeamActivity";
    int teamNumber;
    String challenge_id;

    GlobalVariables gv;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;

    TabLayout tab_layout;
    RecyclerView players;
    TextView playerCount, creditsLeft, positionHint;
    Button btnNext, btnPreview;

    SportsData sportsData;
    /**
     * Replaced wholesale on each successful load.
     */
    ArrayList<PlayersGetSet> allPlayers = new ArrayList<>();
    /**
     * The team being built, in pick order; additions and removals go only through togglePlayer.
     */
    ArrayList<PlayersGetSet> selectedPlayers = new ArrayList<>();
    /**
     * Its list holds only the current tab's players, refilled by showPosition.
     */
    PlayerAdapter adapter = new PlayerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        progressDialog = AppUtils.getProgressDialog(this);

        // Defaults to 1 when absent.
        teamNumber = getIntent().getIntExtra("teamNumber", 1);
        // Null when no challenge is being joined; forwarded untouched to CaptainActivity.
        challenge_id = getIntent().getStringExtra("challenge_id");

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Create Team " + teamNumber);

        tab_layout = findViewById(R.id.tab_layout);
        players = findViewById(R.id.players);
        players.setLayoutManager(new LinearLayoutManager(this));
        players.setAdapter(adapter);
        playerCount = findViewById(R.id.playerCount);
        creditsLeft = findViewById(R.id.creditsLeft);
        positionHint = findViewById(R.id.positionHint);
        btnNext = findViewById(R.id.btnNext);
        btnPreview = findViewById(R.id.btnPreview);

        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Its handler reads sportsData, which is why the button stays disabled until players have
        // loaded.
        btnPreview.setOnClickListener(v -> startActivity(new Intent(this, PreviewActivity.class)
                .putParcelableArrayListExtra("selectedPlayers", selectedPlayers)
                .putParcelableArrayListExtra("player_position", sportsData.getPlayer_positions())
                .putExtra("teamNumber", teamNumber)
                .putExtra("totalPlayers", sportsData.getMax_players())
                .putExtra("maxCredit", sportsData.getMax_credits())));

        // The players travel as parcelled copies, so captain choices made there do not come back
        // here if the user returns to change the team.
        btnNext.setOnClickListener(v -> startActivityForResult(new Intent(this, CaptainActivity.class)
                .putParcelableArrayListExtra("selectedPlayers", selectedPlayers)
                .putExtra("sportsData", sportsData)
                .putExtra("teamNumber", teamNumber)
                .putExtra("challenge_id", challenge_id), REQUEST_CAPTAIN));

        // Preview waits for the load; Next waits until isTeamComplete holds.
        btnPreview.setEnabled(false);
        setNextEnabled(false);
        getPlayers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CaptainActivity reports RESULT_OK once the team is saved.
        if (requestCode == REQUEST_CAPTAIN && resultCode == RESULT_OK) {
            // Closes this screen too, so the user does not come back to a team that is already
            // saved.
            finish();
        }
    }

    void getPlayers() {
        // Offline: nothing loads, and the flashbar action tries again.
        if (!cd.isConnectingToInternet()) {
            AppUtils.NoInternet(this, flashbar -> getPlayers());
            return;
        }
        progressDialog.show();
        ApiClient.getClient().create(ApiInterface.class).getPlayers(session.getUserAuth(), gv.getMatch_key())
                .enqueue(new Callback<PlayersGetSet>() {
                    @Override
                    public void onResponse(Call<PlayersGetSet> call, Response<PlayersGetSet> response) {
                        // ApiClient posts this callback on the main thread, so views are touched
                        // directly.
                        progressDialog.dismiss();
                        try {
                            if (response.code() == 200) {
                                allPlayers = response.body().getData();
                                // sportsData is set before any tab exists, because adding the
                                // first tab runs showPosition, which reads it.
                                sportsData = response.body().getSport_category();
                                // Clears earlier tabs so a repeated load leaves exactly one tab
                                // per position.
                                tab_layout.removeAllTabs();
                                // Adding the first tab selects it, which lists its players.
                                for (int i = 0; i < sportsData.getPlayer_positions().size(); i++) {
                                    // Tabs start without text; refresh below writes each label
                                    // with its count.
                                    tab_layout.addTab(tab_layout.newTab());
                                }
                                btnPreview.setEnabled(true);
                                refresh();
                            } else {
                                CommonFunctions.onApiError(CreateTeamActivity.this, response, (dialog, which) -> getPlayers());
                            }
                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showRetryOption(CreateTeamActivity.this, (dialog, which) -> getPlayers());
                        }
                    }

                    @Override
                    public void onFailure(Call<PlayersGetSet> call, Throwable t) {
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, t.toString());
                        AppUtils.showRetryOption(CreateTeamActivity.this, (dialog, which) -> getPlayers());
                    }
                });
    }

    /**
     * Shows the players of the position at this tab index, with the position's pick range.
     */
    void showPosition(int index) {
        // Tab indexes match player_positions order, since the tabs were added in that order.
        PlayerPosition position = sportsData.getPlayer_positions().get(index);
        positionHint.setText("Pick " + position.getMin_players_per_team() + "-" + position.getMax_players_per_team() + " " + position.getFull_name());
        // Cleared and refilled in place, so the same adapter instance serves every tab.
        adapter.list.clear();
        for (PlayersGetSet p : allPlayers) {
            if (position.getCode().equals(p.getRole())) {
                adapter.list.add(p);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes the player. A refused pick leaves the team as it was and toasts the reason.
     */
    void togglePlayer(PlayersGetSet player) {
        // Removal is never refused, even when it breaks a minimum; the minimums only bind on
        // adding and on the Next check.
        if (selectedPlayers.contains(player)) {
            selectedPlayers.remove(player);
        } else {
            String refusal = pickRefusal(player);
            if (refusal != null) {
                AppUtils.customToast(this, refusal);
                return;
            }
            selectedPlayers.add(player);
        }
        refresh();
    }

    /**
     * Why the player cannot be added now, or null when the pick is allowed. Besides the plain
     * limits, a pick is refused when the slots left after it could no longer cover each position's
     * minimum, or the minimum from each side.
     */
    String pickRefusal(PlayersGetSet player) {
        int maxPlayers = sportsData.getMax_players();
        // The checks run in this order, and the first one that fails supplies the message.
        if (selectedPlayers.size() >= maxPlayers) {
            return "You can select only " + maxPlayers + " players";
        }
        PlayerPosition own = positionOf(player.getRole());
        // A role that matches no position skips the per-position cap.
        if (own != null && countPosition(own.getCode()) >= own.getMax_players_per_team()) {
            return "You can select at most " + own.getMax_players_per_team() + " " + own.getFull_name();
        }
        // A small tolerance keeps sums such as 8.7 + 9.3 from failing on rounding.
        if (creditsUsed() + player.getCredit() > sportsData.getMax_credits() + 0.0001) {
            return "Not enough credits left";
        }
        // Slots still free after this pick; with 11 players allowed and 7 chosen, 3 remain.
        int slotsLeft = maxPlayers - selectedPlayers.size() - 1;
        int positionsShort = 0;
        String shortMessage = null;
        for (PlayerPosition position : sportsData.getPlayer_positions()) {
            // The candidate counts toward its own position, as if already added.
            int count = countPosition(position.getCode()) + (position == own ? 1 : 0);
            if (count < position.getMin_players_per_team()) {
                // Example: 11 allowed and 8 chosen, with positions P, Q and R each one short of
                // their minimum, leaves 2 slots. A pick outside them leaves 3 missing players for
                // 2 slots and is refused; a pick in P leaves 2 missing for 2 slots and passes.
                positionsShort += position.getMin_players_per_team() - count;
                // When several positions are short, the message names the last one in list order.
                shortMessage = "You must select at least " + position.getMin_players_per_team() + " " + position.getFull_name();
            }
        }
        if (positionsShort > slotsLeft) {
            return shortMessage;
        }
        // The per-side minimum, not the per-position minimum used above.
        int minSide = sportsData.getMin_players_per_team();
        int sidesShort = 0;
        // Sides are told apart by the literal getTeam values "team1" and "team2"; any other value
        // counts toward neither.
        for (String side : new String[]{"team1", "team2"}) {
            int count = countSide(side) + (side.equals(player.getTeam()) ? 1 : 0);
            // Example: 11 allowed, a minimum of 4 per side, and 9 chosen as 8 and 1, with a
            // candidate from the side that has 8. slotsLeft is 1 and sidesShort is 0 + 3 = 3, so
            // the pick is refused.
            sidesShort += Math.max(0, minSide - count);
        }
        if (sidesShort > slotsLeft) {
            return "You must select at least " + minSide + " players from each team";
        }
        return null;
    }

    /**
     * A full team that meets every position minimum and the minimum from each side.
     */
    boolean isTeamComplete() {
        // The team must be exactly full; fewer players keeps Next disabled.
        if (selectedPlayers.size() != sportsData.getMax_players()) {
            return false;
        }
        for (PlayerPosition position : sportsData.getPlayer_positions()) {
            if (countPosition(position.getCode()) < position.getMin_players_per_team()) {
                return false;
            }
        }
        // The same side minimum that pickRefusal protects while picking.
        return countSide("team1") >= sportsData.getMin_players_per_team()
                && countSide("team2") >= sportsData.getMin_players_per_team();
    }

    /**
     * Null when no position uses this code.
     */
    PlayerPosition positionOf(String code) {
        for (PlayerPosition position : sportsData.getPlayer_positions()) {
            if (position.getCode().equals(code)) {
                return position;
            }
        }
        return null;
    }

    /**
     * Counted on each call rather than cached, so there are no counters to keep in step with
     * selectedPlayers.
     */
    int countPosition(String code) {
        int count = 0;
        for (PlayersGetSet p : selectedPlayers) {
            if (code.equals(p.getRole())) {
                count++;
            }
        }
        return count;
    }

    int countSide(String side) {
        int count = 0;
        for (PlayersGetSet p : selectedPlayers) {
            if (side.equals(p.getTeam())) {
                count++;
            }
        }
        return count;
    }

    /**
     * A plain double sum; the tolerance in pickRefusal absorbs its rounding.
     */
    double creditsUsed() {
        double used = 0;
        for (PlayersGetSet p : selectedPlayers) {
            used += p.getCredit();
        }
        return used;
    }

    /**
     * Redraws the header, the tab counts, the list marks and the Next button.
     */
    void refresh() {
        playerCount.setText(selectedPlayers.size() + "/" + sportsData.getMax_players());
        // Credits left; e.g. a cap of 100 with 91.5 used prints "8.5".
        creditsLeft.setText(CREDIT_FORMAT.format(sportsData.getMax_credits() - creditsUsed()));
        for (int i = 0; i < sportsData.getPlayer_positions().size(); i++) {
            PlayerPosition position = sportsData.getPlayer_positions().get(i);
            // getTabAt(i) relies on getPlayers having added one tab per position before refresh
            // runs; labels read like "X (4)".
            tab_layout.getTabAt(i).setText(position.getName() + " (" + countPosition(position.getCode()) + ")");
        }
        // Redraws the current tab's rows so tick marks and backgrounds follow the change.
        adapter.notifyDataSetChanged();
        setNextEnabled(isTeamComplete());
    }

    void setNextEnabled(boolean enabled) {
        btnNext.setEnabled(enabled);
        btnNext.setBackgroundTintList(ColorStateList.valueOf(getColor(enabled ? R.color.colorPrimary : R.color.colorPrimary_disabled)));
    }

    class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
        ArrayList<PlayersGetSet> list = new ArrayList<>();

        @NonNull
        @Override
        public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.create_team_player_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {
            PlayersGetSet player = list.get(position);
            // Membership in selectedPlayers drives both the tick and the row background.
            boolean selected = selectedPlayers.contains(player);
            holder.playerName.setText(player.getName());
            holder.teamName.setText(player.getTeamname());
            holder.credit.setText(CREDIT_FORMAT.format(player.getCredit()));
            holder.points.setText(player.getPoints() + " Pts");
            holder.select.setText(selected ? "✓" : "+");
            holder.itemView.setBackgroundColor(getColor(selected ? R.color.colorPrimary_disabled : R.color.white));
            // Every tap goes through togglePlayer, so the pick rules apply to each add.
            holder.itemView.setOnClickListener(v -> togglePlayer(player));
            // The info link opens player details without touching the team.
            holder.info.setOnClickListener(v -> startActivity(new Intent(CreateTeamActivity.this, PlayerDetailsActivity.class)
                    .putExtra("playerId", player.getId())
                    .putExtra("categoryName", sportsData.getName())));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class PlayerViewHolder extends RecyclerView.ViewHolder {
            TextView playerName, teamName, credit, points, select, info;

            PlayerViewHolder(View itemView) {
                super(itemView);
                playerName = itemView.findViewById(R.id.playerName);
                teamName = itemView.findViewById(R.id.teamName);
                credit = itemView.findViewById(R.id.credit);
                points = itemView.findViewById(R.id.points);
                select = itemView.findViewById(R.id.select);
                info = itemView.findViewById(R.id.info);
            }
        }
    }
}
