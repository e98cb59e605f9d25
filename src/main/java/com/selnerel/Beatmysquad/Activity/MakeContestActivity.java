/*
 * Runs the screen where a user sets up their own contest for the current match: a name, a winning
 * amount, a size and a multi-entry switch. A text watcher keeps the shown entry fee and the shared
 * fee field current, and the switch keeps the multi field current. The create request reads both
 * fields later, when it builds its parameters. Pressing the create button runs valid() and, only
 * if it passes, CreateContest(), which posts through Volley. On success the new challenge id and
 * an entry limit go to MyTeams(), which loads the user's teams through Retrofit and routes to team
 * creation, a direct join or team choice.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class MakeContestActivity extends BaseActivity {

    ConnectionDetector cd;
    GlobalVariables gv;
    UserSessionManager session;
    String TAG = getClass().getSimpleName();
    RequestQueue requestQueue;
    Dialog progressDialog;
    TextView timeLeft, team1Name, team2Name, entryFee;
    EditText contestName, winningAmount, contestSize;
    SwitchCompat switchMulti;
    /**
     * Holds 0 or 1 and follows switchMulti. It is sent as multi_entry, and after creation it
     * becomes a team limit of 1 or 11.
     */
    int multi = 0;
    Button btnCreateContest;
    /**
     * Entry fee that is posted as entryfee. Only textWatcher writes it, and it holds the full
     * unrounded double.
     */
    double fee = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_contest);

        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        // One queue serves this screen. It is stopped in onDestroy and is also handed to
        // CommonFunctions.CheckBalance.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.wallet).setOnClickListener(v -> startActivity(new Intent(MakeContestActivity.this, WalletActivity.class)));

        team1Name = findViewById(R.id.team1Name);
        team2Name = findViewById(R.id.team2Name);
        timeLeft = findViewById(R.id.timeLeft);

        team1Name.setText(gv.getTeam1_name());
        team2Name.setText(gv.getTeam2_name());

        AppUtils.setCountDownTimer(MakeContestActivity.this, gv.getMatch_time(), timeLeft);

        contestName = findViewById(R.id.contestName);
        winningAmount = findViewById(R.id.winningAmount);
        contestSize = findViewById(R.id.contestSize);
        switchMulti = findViewById(R.id.switchMulti);
        entryFee = findViewById(R.id.entryFee);

        switchMulti.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                multi = 1;
            } else {
                multi = 0;
            }
        });

        // Both fields share one watcher, so editing either of them recomputes the fee from both.
        winningAmount.addTextChangedListener(textWatcher);
        contestSize.addTextChangedListener(textWatcher);

        btnCreateContest = findViewById(R.id.btnCreateContest);

       // No request is sent unless every check in valid() passes.
       btnCreateContest.setOnClickListener(view -> {
            if(valid()) {
                CreateContest();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads so that no further queued requests run once the
        // screen is gone.
        requestQueue.stop();
    }

    /**
     * Checks all three fields without stopping at the first failure, so every bad field shows its
     * error at once. Fields that now pass have their old error cleared. Returns true only when all
     * three pass.
     */
    boolean valid() {
        boolean flag = true;

        if (AppUtils.isValidName(contestName.getText().toString())) {
            contestName.setError(null);
        } else {
            contestName.setError("Please enter valid contest name");
            flag = false;
        }

        if (winningAmount.getText().toString().equals("")) {
            winningAmount.setError("Please enter valid winning amount");
            flag = false;
        } else {
            // Only an upper limit applies here, so 0 passes. For example, 10000 passes and 10001
            // sets the error.
            if (Integer.parseInt(winningAmount.getText().toString()) <= 10000) {
                winningAmount.setError(null);
            } else {
                winningAmount.setError("Please enter valid winning amount");
                flag = false;
            }
        }

        if (contestSize.getText().toString().equals("")) {
            contestSize.setError("Please enter valid contest size");
            flag = false;
        } else {
            // The size must lie between 2 and 100, inclusive. Both 1 and 101 fail.
            if (Integer.parseInt(contestSize.getText().toString()) >= 2
                    && Integer.parseInt(contestSize.getText().toString()) <= 100) {
                contestSize.setError(null);
            } else {
                contestSize.setError("Please enter valid contest size");
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Only onTextChanged does any work. It reads both fields on every keystroke in either of them.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) { }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Computes a fee only when both fields are filled and the size is not 0; a size of 0
            // would make the double division give an infinite fee. Example: a winning amount of
            // 1000 and a size of 10 give 1000 × 1.15 / 10 = 115, shown as ₹115.00.
            if (!winningAmount.getText().toString().equals("")
                    && !contestSize.getText().toString().equals("")
                    && Integer.parseInt(contestSize.getText().toString()) != 0) {
                // Entry fee: winning amount plus 15%, split across all participants
                fee = (Integer.parseInt(winningAmount.getText().toString())*1.15) / Integer.parseInt(contestSize.getText().toString());
                AppUtils.showLog(TAG, String.valueOf(fee));
                // The label is rounded to two decimals, but fee keeps the full value that is
                // posted later. For example, 1000 over a size of 3 shows ₹383.33 while the posted
                // value carries more digits.
                entryFee.setText("\u20B9" + String.format("%.2f",fee));
            } else {
                // Only the label is reset here; fee keeps its last computed value.
                entryFee.setText("\u20B9 0.0");
            }
        }
    };

    /**
     * Shows the progress dialog, then posts the contest to base_url plus createContest with the
     * auth header. Every non-auth failure offers a retry that calls this method again. With no
     * connection, the NoInternet prompt offers the same retry.
     */
    void CreateContest() {
        if (cd.isConnectingToInternet()) {
            try {
                progressDialog.show();
                String URL = Constant.base_url + Constant.createContest;
                AppUtils.showLog(TAG, URL);
                StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
                    progressDialog.dismiss();
                    try {
                        AppUtils.showLog(TAG, response);
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // When the reply's success flag is false, its message is shown and nothing
                        // else happens.
                        if (jsonObject.getBoolean("success")) {
                            // Multi-entry contests allow up to 11 teams per user
                            int entry = multi == 0 ? 1 : 11;
                            // The new contest's id, read from data.challengeid, is passed to
                            // MyTeams along with the entry limit.
                            String new_challengeid = jsonObject.getJSONObject("data").getString("challengeid");
                            MyTeams(new_challengeid, entry);
                        } else {
                            AppUtils.showError(MakeContestActivity.this, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // Any parse failure lands here, such as a reply missing its data object,
                        // and offers a retry of the whole create call.
                        AppUtils.showLog(TAG, e.getMessage());
                        AppUtils.showRetryOption(MakeContestActivity.this, (dialog, which) -> CreateContest());
                    }
                }, error -> {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, error.getMessage());
                    AppUtils.showLog(TAG, error.toString());

                    // networkResponse is null when no HTTP reply arrived, so such errors fall to
                    // the retry branch. Only 401 and 403 end the session.
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                // Decodes the error body as UTF-8 and shows its top-level message.
                                // If decoding or parsing fails, the error is only logged and the
                                // logout still follows.
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject errorObj = new JSONObject(body);
                                AppUtils.customToast(MakeContestActivity.this, errorObj.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(MakeContestActivity.this, LoginActivity.class));
                        // finishAffinity closes this activity and those below it in the task with
                        // the same affinity, leaving the login screen on top.
                        finishAffinity();
                    } else {
                        AppUtils.showRetryOption(MakeContestActivity.this, (dialog, which) -> CreateContest());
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
                        Map<String, String> params = new HashMap<>();
                        params.put("matchkey", gv.getMatch_key());
                        params.put("entryfee", String.valueOf(fee));
                        params.put("multi_entry", String.valueOf(multi));
                        params.put("name", contestName.getText().toString());
                        params.put("win_amount", winningAmount.getText().toString());
                        params.put("maximum_user", contestSize.getText().toString());
                        AppUtils.showLog("params", params.toString());
                        return params;
                    }
                };
                request.setShouldCache(false);
                // Passes zero as the timeout, together with the default retry count and backoff
                // multiplier.
                int socketTimeout = 0;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(policy);
                requestQueue.add(request);
            } catch (Exception e) {
                AppUtils.showLog(TAG, e.getMessage());
                AppUtils.showRetryOption(MakeContestActivity.this, (dialog, which) -> CreateContest());
            }
        } else {
            AppUtils.NoInternet(this, flashbar -> CreateContest());
        }
    }

    /**
     * Loads the user's teams for the match and the new challenge, splits them into joined teams
     * (isSelected true) and available ones, and routes by how many are available. max_teams is 1
     * or 11, set in CreateContest. canJoin is how many more entries that limit leaves.
     */
    void MyTeams(final String challenge_id, final int max_teams) {
        if (cd.isConnectingToInternet()) {
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            api.getMyTeams(session.getUserAuth(), gv.getMatch_key(), challenge_id)
                    .enqueue(new Callback<TeamsGetSet>() {
                        @Override
                        public void onResponse(Call<TeamsGetSet> call, retrofit2.Response<TeamsGetSet> response) {
                            progressDialog.dismiss();
                            try {
                                // Only an exact 200 counts as success. Any other non-auth code,
                                // and any exception such as one from a null body, offers a retry
                                // of this lookup only, not of the contest creation.
                                if (response.code() == 200) {
                                    int joined = 0, available = 0, canJoin;
                                    String team_id = "";
                                    ArrayList<TeamsGetSet> teams = response.body().getData().getPlayers();
                                    SportsData sportsData = response.body().getData().getSport_category();

                                    // team_id ends up as the id of the last available team in list
                                    // order. It is used only when exactly one team is available.
                                    for (TeamsGetSet teamsGetSet : teams) {
                                        if (!teamsGetSet.isSelected()) {
                                            available++;
                                            team_id = String.valueOf(teamsGetSet.getTeamid());
                                        } else {
                                            joined++;
                                        }
                                    }

                                    // Example: a limit of 11 with 2 joined teams gives canJoin 9,
                                    // and a single-entry contest with 1 joined team gives 0.
                                    canJoin = max_teams - joined;

                                    AppUtils.showLog("ChallengeAdapter", "Max Teams : " + max_teams);
                                    AppUtils.showLog("ChallengeAdapter", "joined : " + joined);
                                    AppUtils.showLog("ChallengeAdapter", "Can Join : " + canJoin);

                                    // With no unused team, opens team creation numbered after all
                                    // existing teams (3 when the user has 2) and closes this
                                    // screen.
                                    if (available == 0) {
                                        startActivity(new Intent(MakeContestActivity.this, CreateTeamActivity.class)
                                                .putExtra("teamNumber", teams.size() + 1)
                                                .putExtra("challenge_id", challenge_id));
                                        finish();
                                    } else if (available == 1) {
                                        // With exactly one unused team, joins with it directly
                                        // through CommonFunctions.CheckBalance, passing 1 and this
                                        // screen's queue and session. This screen stays open in
                                        // this case.
                                        CommonFunctions.CheckBalance(MakeContestActivity.this, challenge_id, team_id, 1, requestQueue,session,"ChallengeAdapter",true,gv.getMatch_key());
                                    } else {
                                        // With two or more unused teams, hands the full team list,
                                        // sport data and canJoin to ChooseTeamActivity and closes
                                        // this screen.
                                        startActivity(new Intent(MakeContestActivity.this, ChooseTeamActivity.class)
                                                .putExtra("challenge_id", challenge_id)
                                                .putParcelableArrayListExtra("teams",teams)
                                                .putExtra("sportsData",sportsData)
                                                .putExtra("maxTeams",canJoin));
                                        finish();
                                    }

                                } else if (response.code() == 401 || response.code() == 403) {
                                    // Logs out first, then tries to show the message from the
                                    // error body. Here the message is nested under an error
                                    // object, unlike the top-level message read in CreateContest.
                                    session.LogOut();
                                    startActivity(new Intent(MakeContestActivity.this, LoginActivity.class));
                                    finishAffinity();
                                    try {
                                        String body = response.errorBody().string();
                                        JSONObject errorObj = new JSONObject(body);
                                        AppUtils.showLog("ChallengeAdapter", errorObj.toString());
                                        AppUtils.customToast(MakeContestActivity.this, errorObj.getJSONObject("error").getString("message"));
                                    } catch (JSONException | IOException e) {
                                        AppUtils.showLog("ChallengeAdapter", e.getMessage());
                                    }
                                } else {
                                    AppUtils.showRetryOption(MakeContestActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                                }
                            } catch (Exception e) {
                                AppUtils.showLog("ChallengeAdapter", e.getMessage());
                                AppUtils.showRetryOption(MakeContestActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                            }
                        }

                        @Override
                        public void onFailure(Call<TeamsGetSet> call, Throwable t) {
                            progressDialog.dismiss();
                            AppUtils.showLog("ChallengeAdapter", t.getMessage());
                            AppUtils.showLog("ChallengeAdapter", t.toString());
                            // Transport failures, such as getting no reply, also offer a retry of
                            // this lookup.
                            AppUtils.showRetryOption(MakeContestActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                        }
                    });
        } else {
            AppUtils.NoInternet(this, flashbar -> MyTeams(challenge_id, max_teams));
        }
    }
}
