/*
 * Shows every team passed in through an inner adapter and tracks the user's choice in picked. Each
 * row tap goes through toggleTeam, which edits picked, redraws all rows and resets the button. The
 * button is enabled only while picked is non-empty, so submit always has at least one team. submit
 * hands off to CommonFunctions: with the single pick in switch mode, or with all picks as
 * comma-separated ids in join mode.
 */
package com.selnerel.Beatmysquad.Activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;

/**
 * Lists the user's teams for a challenge (extras challenge_id, teams, sportsData, maxTeams).
 * Teams already in the challenge cannot be picked. Join mode picks up to maxTeams and joins them
 * through the balance check; switchTeam mode (with leagueID, the join to move) picks one team.
 */
public class ChooseTeamActivity extends BaseActivity {

    String TAG = "ChooseTeamActivity";
    GlobalVariables gv;
    UserSessionManager session;
    RequestQueue requestQueue;

    /**
     * leagueID is read only in switch mode.
     */
    String challenge_id, leagueID;
    ArrayList<TeamsGetSet> teams;
    SportsData sportsData;
    int maxTeams;
    boolean switchTeam;
    /**
     * Holds entries of teams, looked up with contains and remove.
     */
    ArrayList<TeamsGetSet> picked = new ArrayList<>();

    RecyclerView teamList;
    Button btnJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_team);

        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(this);
        // This screen's own queue, handed to CommonFunctions for the join or switch requests;
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);

        challenge_id = getIntent().getStringExtra("challenge_id");
        teams = getIntent().getParcelableArrayListExtra("teams");
        sportsData = getIntent().getParcelableExtra("sportsData");
        // Defaults to 1 when absent.
        maxTeams = getIntent().getIntExtra("maxTeams", 1);
        leagueID = getIntent().getStringExtra("leagueID");
        switchTeam = getIntent().getBooleanExtra("switchTeam", false);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText(switchTeam ? "Switch Team" : "Choose Teams");
        ((TextView) findViewById(R.id.hint)).setText(switchTeam ? "Pick the team to play with instead"
                : "You can join with up to " + maxTeams + (maxTeams == 1 ? " team" : " teams"));

        teamList = findViewById(R.id.teamList);
        teamList.setLayoutManager(new LinearLayoutManager(this));
        teamList.setAdapter(new TeamAdapter());

        btnJoin = findViewById(R.id.btnJoin);
        btnJoin.setText(switchTeam ? "Switch Team" : "Join");
        btnJoin.setOnClickListener(v -> submit());
        // Runs once with picked empty, so the button starts disabled.
        updateButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Adds or removes a team. In switch mode a new pick replaces the old one; in join mode a pick
     * beyond maxTeams is refused.
     */
    void toggleTeam(TeamsGetSet team) {
        // Teams flagged as selected are the ones already in this challenge; they are refused
        // before picked is touched.
        if (team.isSelected()) {
            AppUtils.customToast(this, "This team has already joined the contest");
            return;
        }
        // A second tap on a picked team removes it, in either mode.
        if (picked.contains(team)) {
            picked.remove(team);
        } else if (switchTeam) {
            // Switch mode keeps at most one pick; tapping another team replaces it.
            picked.clear();
            picked.add(team);
        } else if (picked.size() >= maxTeams) {
            AppUtils.customToast(this, "You can join with only " + maxTeams + (maxTeams == 1 ? " team" : " teams"));
            return;
        } else {
            picked.add(team);
        }
        // Redraws every row, not just this one, since in switch mode the replaced team's checkbox
        // must also clear.
        teamList.getAdapter().notifyDataSetChanged();
        updateButton();
    }

    void updateButton() {
        boolean enabled = picked.size() > 0;
        btnJoin.setEnabled(enabled);
        btnJoin.setBackgroundTintList(ColorStateList.valueOf(getColor(enabled ? R.color.colorPrimary : R.color.colorPrimary_disabled)));
    }

    void submit() {
        if (switchTeam) {
            // picked.get(0) always exists here, because the button is disabled while picked is
            // empty.
            CommonFunctions.switchTeam(gv.getMatch_key(), this, picked.get(0).getTeamid(), leagueID, challenge_id, requestQueue, session, TAG);
            return;
        }
        // Picks go in tap order, e.g. two teams give "101,102".
        StringBuilder ids = new StringBuilder();
        for (TeamsGetSet team : picked) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(team.getTeamid());
        }
        // The count passed matches the number of ids in the string.
        CommonFunctions.CheckBalance(this, challenge_id, ids.toString(), picked.size(), requestQueue, session, TAG, true, gv.getMatch_key());
    }

    class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {

        @NonNull
        @Override
        public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_team_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
            // Rows come straight from teams; picked only decides the checkbox.
            TeamsGetSet team = teams.get(position);
            holder.teamName.setText("Team " + team.getTeamnumber());
            holder.captain.setText("C: " + PreviewActivity.flaggedName(team, true));
            holder.vicecaptain.setText("VC: " + PreviewActivity.flaggedName(team, false));
            holder.joined.setVisibility(team.isSelected() ? View.VISIBLE : View.GONE);
            // A joined team shows the badge and a disabled checkbox; a tap on its row still
            // reaches toggleTeam, which refuses it.
            holder.select.setEnabled(!team.isSelected());
            // The checkbox is set from picked on every bind rather than keeping its own state
            // across recycled rows.
            holder.select.setChecked(picked.contains(team));
            holder.itemView.setOnClickListener(v -> toggleTeam(team));
            // Preview opens without affecting picked.
            holder.preview.setOnClickListener(v -> startActivity(PreviewActivity.forTeam(ChooseTeamActivity.this, team, sportsData)));
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }

        class TeamViewHolder extends RecyclerView.ViewHolder {
            TextView teamName, captain, vicecaptain, joined, preview;
            CheckBox select;

            TeamViewHolder(View itemView) {
                super(itemView);
                teamName = itemView.findViewById(R.id.teamName);
                captain = itemView.findViewById(R.id.captain);
                vicecaptain = itemView.findViewById(R.id.vicecaptain);
                joined = itemView.findViewById(R.id.joined);
                preview = itemView.findViewById(R.id.preview);
                select = itemView.findViewById(R.id.select);
            }
        }
    }
}
