/*
 * Loads one player's details from the API using the session auth token, the playerId extra and the
 * current match key from GlobalVariables. The response fills the header views and sets a
 * matchStatsAdapter over the player's past matches. getPlayerDetails is re-entered from onCreate,
 * the no-internet Flashbar action and both retry dialogs. Any exception thrown while reading the
 * response or filling the views is caught, logged and turned into a retry prompt.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Adapter.matchStatsAdapter;
import com.selnerel.Beatmysquad.Pojo.PlayerDetailsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One player's info for gv's match (extras playerId, categoryName): name, team, role, credit,
 * points and the past matches listed by matchStatsAdapter.
 */
public class PlayerDetailsActivity extends BaseActivity {

    String TAG = "PlayerDetailsActivity";
    String playerId;
    /**
     * The application object cast to GlobalVariables; it supplies the match key for the request.
     */
    GlobalVariables gv;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;

    CircleImageView playerImage;
    TextView playerName, teamName, role, credit, points;
    RecyclerView matches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_details);

        // This cast needs the app's Application class to be GlobalVariables, or it throws
        // ClassCastException.
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        progressDialog = AppUtils.getProgressDialog(this);
        // Read once here and reused unchanged on every retry.
        playerId = getIntent().getStringExtra("playerId");

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        // The sport's name heads the screen, e.g. "Cricket Player".
        String category = getIntent().getStringExtra("categoryName");
        ((TextView) findViewById(R.id.title)).setText(category == null ? "Player Info" : category + " Player");

        playerImage = findViewById(R.id.playerImage);
        playerName = findViewById(R.id.playerName);
        teamName = findViewById(R.id.teamName);
        role = findViewById(R.id.role);
        credit = findViewById(R.id.credit);
        points = findViewById(R.id.points);
        matches = findViewById(R.id.matches);
        matches.setLayoutManager(new LinearLayoutManager(this));

        getPlayerDetails();
    }

    void getPlayerDetails() {
        // Offline: prompt and return before the progress dialog is shown, so nothing is left to
        // dismiss.
        if (!cd.isConnectingToInternet()) {
            AppUtils.NoInternet(this, flashbar -> getPlayerDetails());
            return;
        }
        progressDialog.show();
        // The match key is read from gv at call time, so a retry uses whatever match gv holds at
        // that moment.
        ApiClient.getClient().create(ApiInterface.class).getPlayerDetails(session.getUserAuth(), playerId, gv.getMatch_key())
                .enqueue(new Callback<PlayerDetailsGetSet>() {
                    @Override
                    public void onResponse(Call<PlayerDetailsGetSet> call, Response<PlayerDetailsGetSet> response) {
                        progressDialog.dismiss();
                        // Covers the whole success path, so a null body or data throws inside the
                        // try and ends in the retry prompt rather than a crash.
                        try {
                            if (response.code() == 200) {
                                PlayerDetailsGetSet data = response.body().getData();
                                playerName.setText(data.getName());
                                teamName.setText(data.getTeamname());
                                role.setText(data.getRole());
                                // "0.##" keeps at most two decimals and drops trailing zeros: 9.0
                                // shows "9", 8.5 shows "8.5", 8.75 shows "8.75".
                                credit.setText(new DecimalFormat("0.##").format(data.getCredit()));
                                points.setText(String.valueOf(data.getPoints()));
                                // With no image URL the layout's own image stays; otherwise
                                // default_user shows while Picasso loads.
                                if (data.getImage() != null && !data.getImage().equals("")) {
                                    Picasso.get().load(data.getImage()).placeholder(R.drawable.default_user).into(playerImage);
                                }
                                matches.setAdapter(new matchStatsAdapter(PlayerDetailsActivity.this, data.getMatches()));
                            } else {
                                // Non-200 responses go to CommonFunctions.onApiError with a retry
                                // callback.
                                CommonFunctions.onApiError(PlayerDetailsActivity.this, response, (dialog, which) -> getPlayerDetails());
                            }
                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showRetryOption(PlayerDetailsActivity.this, (dialog, which) -> getPlayerDetails());
                        }
                    }

                    @Override
                    public void onFailure(Call<PlayerDetailsGetSet> call, Throwable t) {
                        // Transport failures log the throwable and offer the same retry.
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, t.toString());
                        AppUtils.showRetryOption(PlayerDetailsActivity.this, (dialog, which) -> getPlayerDetails());
                    }
                });
    }
}
