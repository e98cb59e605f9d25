/*
 * onCreate splits the received players into one group per sport position, keeping position order
 * and dropping empty groups. It hands the groups plus the full selectedPlayers list to a static
 * adapter. Captain and vice-captain choices end up as flags on those same player objects, which
 * flaggedId reads when the team is posted. teamId drives Continue: while it is null, Continue
 * saves the team through createTeam; afterwards it goes straight to joinContest. All requests run
 * on this screen's Volley queue, which onDestroy stops.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.Adapter.captainListTitleAdapter;
import com.selnerel.Beatmysquad.Pojo.PlayerPosition;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Picks captain and vice-captain among the players handed over by CreateTeamActivity (extras
 * selectedPlayers, sportsData, teamNumber, optional challenge_id), grouped by position. Continue,
 * enabled by captainListAdapter, saves the team; with a challenge_id the new team then joins it
 * through the balance check. RESULT_OK tells CreateTeamActivity the team exists.
 */
public class CaptainActivity extends BaseActivity {

    /**
     * captainListAdapter redraws every group through this after a captain or vice-captain tap.
     */
    public static captainListTitleAdapter adapter;

    String TAG = "CaptainActivity";
    GlobalVariables gv;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    /**
     * Parcelled copies from CreateTeamActivity; flags set here live only on these objects.
     */
    ArrayList<PlayersGetSet> selectedPlayers;
    SportsData sportsData;
    /**
     * Defaults to 1 when the extra is absent.
     */
    int teamNumber;
    /**
     * Null or empty when the team is only being created, not joined.
     */
    String challenge_id;
    /**
     * Set once the team is saved, so a second tap (e.g. after closing the join dialog) joins with
     * that team instead of saving a copy.
     */
    String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captain);

        // The application object supplies the current match key and team names.
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        progressDialog = AppUtils.getProgressDialog(this);
        requestQueue = Volley.newRequestQueue(this);

        selectedPlayers = getIntent().getParcelableArrayListExtra("selectedPlayers");
        sportsData = getIntent().getParcelableExtra("sportsData");
        teamNumber = getIntent().getIntExtra("teamNumber", 1);
        challenge_id = getIntent().getStringExtra("challenge_id");

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Team " + teamNumber);

        Button btnContinue = findViewById(R.id.btnContinue);
        // Disabled and greyed until the adapter enables it.
        btnContinue.setEnabled(false);
        btnContinue.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary_disabled)));
        btnContinue.setOnClickListener(v -> {
            // teamId stays null until createTeam succeeds, and a server refusal leaves it null, so
            // the next tap tries to save again.
            if (teamId == null) {
                createTeam();
            } else {
                joinContest();
            }
        });

        // The groups hold the same objects as selectedPlayers, which captainListAdapter relies on
        // when it matches rows to the team by id.
        ArrayList<ArrayList<PlayersGetSet>> groups = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (PlayerPosition position : sportsData.getPlayer_positions()) {
            ArrayList<PlayersGetSet> group = new ArrayList<>();
            for (PlayersGetSet p : selectedPlayers) {
                // A player whose role matches no position code lands in no group, yet stays in
                // selectedPlayers and is still posted. Groups follow the order of sportsData's
                // position list.
                if (position.getCode().equals(p.getRole())) {
                    group.add(p);
                }
            }
            // Empty groups are skipped so groups and titles stay index-aligned and no empty
            // heading is shown.
            if (group.size() > 0) {
                groups.add(group);
                titles.add(position.getFull_name());
            }
        }

        RecyclerView captainList = findViewById(R.id.captainList);
        captainList.setLayoutManager(new LinearLayoutManager(this));
        // Replaces whatever adapter an earlier instance left in the static field.
        adapter = new captainListTitleAdapter(this, groups, titles, selectedPlayers, sportsData.getName(), gv.getTeam1_name());
        captainList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Id of the player carrying the flag, or "" when none does.
     */
    String flaggedId(boolean captain) {
        // The first flagged player in list order wins; with no captain chosen the result is "".
        for (PlayersGetSet p : selectedPlayers) {
            if (captain ? p.isCaptain() : p.isVicecaptain()) {
                return p.getId();
            }
        }
        return "";
    }

    void createTeam() {
        // Offline: no dialog and no request; the flashbar action calls createTeam again.
        if (!cd.isConnectingToInternet()) {
            AppUtils.NoInternet(this, flashbar -> createTeam());
            return;
        }
        progressDialog.show();
        String url = Constant.base_url + Constant.createTeam;
        AppUtils.showLog(TAG, url);
        // Volley delivers this listener on the main thread, so views and the activity result can
        // be set here.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();
            AppUtils.showLog(TAG, response);
            try {
                JSONObject mainOBJ = new JSONObject(response);
                if (mainOBJ.getBoolean("success")) {
                    // String.valueOf accepts the id as a number or a string, e.g. 42 becomes "42".
                    teamId = String.valueOf(mainOBJ.getJSONObject("data").get("teamid"));
                    // Set before any join, so CreateTeamActivity finishes on return even if the
                    // join that follows fails or is abandoned.
                    setResult(RESULT_OK);
                    AppUtils.customToast(this, mainOBJ.getString("message"));
                    // An empty challenge_id counts as no challenge, and the screen closes right
                    // after saving.
                    if (challenge_id != null && !challenge_id.equals("")) {
                        joinContest();
                    } else {
                        finish();
                    }
                } else {
                    AppUtils.showError(this, mainOBJ.getString("message"));
                }
            } catch (Exception e) {
                AppUtils.showLog(TAG, e.toString());
                AppUtils.showRetryOption(this, (dialog, which) -> createTeam());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                CommonFunctions.onVolleyError(CaptainActivity.this, error, (dialog, which) -> createTeam());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", session.getUserAuth());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Ids are joined in list order without spaces, e.g. three players give "12,15,31".
                StringBuilder ids = new StringBuilder();
                for (PlayersGetSet p : selectedPlayers) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(p.getId());
                }
                Map<String, String> params = new HashMap<>();
                params.put("matchkey", gv.getMatch_key());
                params.put("teamnumber", String.valueOf(teamNumber));
                params.put("players", ids.toString());
                // Read when the request builds its body, so the ids reflect the flags as they
                // stand when Continue is tapped.
                params.put("captain", flaggedId(true));
                params.put("vicecaptain", flaggedId(false));
                AppUtils.showLog("Params", params.toString());
                return params;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Joins the challenge with the saved team; a successful join finishes this screen.
     */
    void joinContest() {
        // Passes the saved teamId as the team list with a count of 1, plus the match key from gv
        // and this screen's queue and session.
        CommonFunctions.CheckBalance(this, challenge_id, teamId, 1, requestQueue, session, TAG, true, gv.getMatch_key());
    }
}
