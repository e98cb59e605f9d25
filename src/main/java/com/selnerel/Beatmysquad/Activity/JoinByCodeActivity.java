/*
 * Lets the user join a contest by its code and then routes them to the right team step. When
 * started with a "challenge_code" extra, it first fetches that code's match and stores it in the
 * shared GlobalVariables. Otherwise it shows the match already held there. Pressing join posts the
 * code, and on success the returned challenge id and team limit go to MyTeams. MyTeams counts the
 * user's teams and opens team creation, a direct balance check, or team choice. Every network step
 * offers a retry on failure, and a 401 or 403 ends the session and returns to login.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class JoinByCodeActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    TextView team1Name, team2Name, timeLeft;
    EditText contestCode;
    Button btnJoinContest;
    ConnectionDetector cd;
    /**
     * The activity owns this Volley queue and stops it in onDestroy. MyTeams also hands it to
     * CommonFunctions.CheckBalance.
     */
    RequestQueue requestQueue;
    UserSessionManager session;
    GlobalVariables gv;
    /**
     * Shown when JoinContest or getMatchDetails starts a request and dismissed at the start of
     * each response or error callback.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_by_code);

        cd = new ConnectionDetector(getApplicationContext());
        // The cast needs the application object to be a GlobalVariables. Match key, team names and
        // start time live there and are shared with other activities.
        gv = ((GlobalVariables) getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        progressDialog = AppUtils.getProgressDialog(JoinByCodeActivity.this);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.wallet).setOnClickListener(view -> startActivity(new Intent(JoinByCodeActivity.this, WalletActivity.class)));

        team1Name = findViewById(R.id.team1Name);
        team2Name = findViewById(R.id.team2Name);
        timeLeft = findViewById(R.id.timeLeft);
        contestCode = findViewById(R.id.contestCode);
        btnJoinContest = findViewById(R.id.btnJoinContest);

        // With a code in the intent, the header stays empty until getMatchDetails succeeds.
        // Without one, it uses match data stored earlier in GlobalVariables.
        if (getIntent().hasExtra("challenge_code")) {
            String challenge_code = getIntent().getStringExtra("challenge_code");
            contestCode.setText(challenge_code);
            getMatchDetails(challenge_code);
        } else {
            team1Name.setText(gv.getTeam1_name());
            team2Name.setText(gv.getTeam2_name());
            AppUtils.setCountDownTimer(JoinByCodeActivity.this, gv.getMatch_time(), timeLeft);
        }

        btnJoinContest.setOnClickListener(view -> {
            // Only the length is checked here, and spaces are not trimmed. For example "AB" is
            // rejected locally, while "ABC" or "  A" is sent and the server decides.
            if (contestCode.getText().toString().length() < 3) {
                contestCode.setError("Please enter valid contest code");
            } else {
                contestCode.setError(null);
                JoinContest();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not sent after
        // the screen is gone.
        requestQueue.stop();
    }

    /**
     * Posts the typed code to the join endpoint. A successful reply passes the challenge id and
     * max team count to MyTeams, which relies on the match key already set in GlobalVariables.
     * Every failure path offers to rerun this method.
     */
    void JoinContest() {
        // Without a connection no request is made. The NoInternet prompt's action calls
        // JoinContest again.
        if (cd.isConnectingToInternet()) {
            try {
                progressDialog.show();
                String url = Constant.base_url + Constant.joinByCode;
                AppUtils.showLog(TAG, url);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            AppUtils.showLog(TAG, response);
                            JSONObject json = new JSONObject(response.toString());
                            // On success the reply must hold data.max_teams and data.challengeid.
                            // A missing key throws JSONException, which the catch below turns into
                            // a retry prompt. With success false, the server's message is shown
                            // instead.
                            if (json.getBoolean("success")) {
                                int max_teams = json.getJSONObject("data").getInt("max_teams");
                                String challengeid = json.getJSONObject("data").getString("challengeid");
                                MyTeams(challengeid, max_teams);
                            } else {
                                AppUtils.showError(JoinByCodeActivity.this, json.getString("message"));
                            }
                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            // Any parse failure, for example a non-JSON body, lands here and
                            // offers to repeat the whole join request.
                            AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> JoinContest());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, error.getMessage());
                        AppUtils.showLog(TAG, error.toString());
                        // On 401 or 403 the session is ended and every activity in the task is
                        // closed, whatever the body holds. Any other error, including no response
                        // at all, offers a retry.
                        if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                            // The body's "message" is shown as a toast only if it parses. Whether
                            // or not it does, the logout below still runs.
                            if (error.networkResponse.data != null) {
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                    AppUtils.showLog(TAG, body);
                                    JSONObject object = new JSONObject(body);
                                    AppUtils.customToast(JoinByCodeActivity.this, object.getString("message"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException exception) {
                                    AppUtils.showLog(TAG, exception.getMessage());
                                }
                            }
                            session.LogOut();
                            startActivity(new Intent(JoinByCodeActivity.this, LoginActivity.class));
                            finishAffinity();
                        } else {
                            AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> JoinContest());
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        // The same session token header is sent by all three requests in this
                        // activity.
                        headers.put("Authorization", session.getUserAuth());
                        AppUtils.showLog("header", headers.toString());

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // getParams is called by Volley when it builds the body. So the code sent
                        // is the field's text at that moment, not when JoinContest was called.
                        hashMap.put("getcode", contestCode.getText().toString());
                        AppUtils.showLog("params", hashMap.toString());
                        return hashMap;
                    }
                };
                // Caching is off, so each join attempt goes to the server.
                stringRequest.setShouldCache(false);
                // An initial timeout of 0 ms stays 0 on each retry, since the new timeout is 0 + 0
                // × multiplier. With HttpURLConnection a 0 timeout means no time limit.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                // Reached if building or queueing the request throws. The user is offered the same
                // retry as for a failed response.
                AppUtils.showLog(TAG, e.getMessage());
                AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> JoinContest());
            }
        } else {
            AppUtils.NoInternet(JoinByCodeActivity.this, flashbar -> JoinContest());
        }
    }

    /**
     * Fetches the match behind a challenge code and fills the header from it. The code is captured
     * as a parameter, so every retry resends the same code even if the field has been edited
     * since.
     */
    void getMatchDetails(final String challenge_code){
        if (cd.isConnectingToInternet()) {
            try {
                progressDialog.show();
                String url = Constant.base_url + Constant.joinByCode_details;
                AppUtils.showLog(TAG, url);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            AppUtils.showLog(TAG, response);
                            JSONObject json = new JSONObject(response.toString());
                            if (json.getBoolean("success")) {
                                JSONObject data = json.getJSONObject("data");
                                // All arguments are read before setMatchData runs, so a missing
                                // key here leaves GlobalVariables untouched. A missing colour key
                                // below throws after the match data is already stored, and the
                                // catch offers a retry.
                                gv.setMatchData(data.getString("match_key"), data.getString("team1name"), data.getString("team2name"), data.getString("team1logo"), data.getString("team2logo"), data.getString("series"), data.getString("time_start"));
                                gv.setTeam1Color(data.getString("team1color"));
                                gv.setTeam2Color(data.getString("team2color"));
                                team1Name.setText(gv.getTeam1_name());
                                team2Name.setText(gv.getTeam2_name());
                                // The countdown uses gv.getMatch_time(), which now holds the
                                // time_start value just stored.
                                AppUtils.setCountDownTimer(JoinByCodeActivity.this, gv.getMatch_time(), timeLeft);
                            } else {
                                AppUtils.showError(JoinByCodeActivity.this, json.getString("message"));
                            }
                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> getMatchDetails(challenge_code));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, error.getMessage());
                        AppUtils.showLog(TAG, error.toString());
                        // As in JoinContest, only 401 and 403 end the session. Every other error,
                        // or no network response at all, offers a retry.
                        if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                            if (error.networkResponse.data != null) {
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                    AppUtils.showLog(TAG, body);
                                    JSONObject object = new JSONObject(body);
                                    AppUtils.customToast(JoinByCodeActivity.this, object.getString("message"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException exception) {
                                    AppUtils.showLog(TAG, exception.getMessage());
                                }
                            }
                            session.LogOut();
                            startActivity(new Intent(JoinByCodeActivity.this, LoginActivity.class));
                            finishAffinity();
                        } else {
                            AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> getMatchDetails(challenge_code));
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Authorization", session.getUserAuth());
                        AppUtils.showLog("header", headers.toString());

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("getcode", challenge_code);
                        AppUtils.showLog("params", hashMap.toString());
                        return hashMap;
                    }
                };
                stringRequest.setShouldCache(false);
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                AppUtils.showLog(TAG, e.getMessage());
                AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> getMatchDetails(challenge_code));
            }
        } else {
            AppUtils.NoInternet(JoinByCodeActivity.this, flashbar -> getMatchDetails(challenge_code));
        }
    }

    /**
     * Loads the user's teams for the current match and this challenge, then picks the next screen
     * by how many are not yet in the challenge. isSelected marks a team that has already joined.
     * max_teams is the challenge limit from the join reply.
     */
    void MyTeams(final String challenge_id, final int max_teams){
        if (cd.isConnectingToInternet()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<TeamsGetSet> call = apiInterface.getMyTeams(session.getUserAuth(), gv.getMatch_key(), challenge_id);
            call.enqueue(new Callback<TeamsGetSet>() {
                @Override
                public void onResponse(Call<TeamsGetSet> call, retrofit2.Response<TeamsGetSet> response) {
                    progressDialog.dismiss();
                    try {
                        if (response.code() == 200) {
                            ArrayList<TeamsGetSet> teams = response.body().getData().getPlayers();
                            SportsData sportsData = response.body().getData().getSport_category();
                            // Example: three teams with only the second selected give joinedTeams
                            // 1 and notJoined 2. team_id ends as the id of the last unselected
                            // team in list order.
                            int joinedTeams = 0, notJoined = 0;
                            String team_id = "";
                            for (TeamsGetSet team : teams) {
                                if (!team.isSelected()) {
                                    notJoined++;
                                    team_id = String.valueOf(team.getTeamid());
                                } else {
                                    joinedTeams++;
                                }
                            }

                            // Example: max_teams 5 with 1 joined team gives canJoin 4.
                            // ChooseTeamActivity receives this as "maxTeams".
                            int canJoin = max_teams-joinedTeams;
                            AppUtils.showLog("ChallengeAdapter", "Max Teams : "+max_teams);
                            AppUtils.showLog("ChallengeAdapter", "joined : "+joinedTeams);
                            AppUtils.showLog("ChallengeAdapter", "Can Join : "+canJoin);

                            // No unjoined team, including an empty list, opens team creation
                            // numbered one past the current count. For example, two teams that
                            // have both joined give teamNumber 3.
                            if (notJoined == 0) {
                                startActivity(new Intent(JoinByCodeActivity.this, CreateTeamActivity.class)
                                        .putExtra("teamNumber", teams.size() + 1)
                                        .putExtra("challenge_id", challenge_id));
                                finish();
                            } else if (notJoined == 1) {
                                // With exactly one unjoined team, the selection step is skipped
                                // and the balance check runs for that team with a count of 1. This
                                // activity is not finished on this path.
                                CommonFunctions.CheckBalance(JoinByCodeActivity.this, challenge_id, team_id, 1, requestQueue, session, "ChallengeAdapter", true, gv.getMatch_key());
                            } else {
                                // Two or more unjoined teams open ChooseTeamActivity with the full
                                // team list, the sport category and the remaining join count.
                                startActivity(new Intent(JoinByCodeActivity.this, ChooseTeamActivity.class)
                                        .putExtra("challenge_id", challenge_id)
                                        .putParcelableArrayListExtra("teams", teams)
                                        .putExtra("sportsData", sportsData)
                                        .putExtra("maxTeams", canJoin));
                                finish();
                            }

                        } else if (response.code() == 401 || response.code() == 403) {
                            // The session is cleared and login opened before the error body is
                            // read. The message here is read from error.message, unlike the
                            // top-level "message" the Volley handlers read.
                            session.LogOut();
                            startActivity(new Intent(JoinByCodeActivity.this, LoginActivity.class));
                            finishAffinity();
                            try {
                                String jsonString = response.errorBody().string();
                                JSONObject jsonObject = new JSONObject(jsonString);
                                AppUtils.showLog("ChallengeAdapter", jsonObject.toString());
                                AppUtils.customToast(JoinByCodeActivity.this, jsonObject.getJSONObject("error").getString("message"));
                            } catch (JSONException | IOException exception) {
                                AppUtils.showLog("ChallengeAdapter", exception.getMessage());
                            }
                        } else {
                            // Any other HTTP code offers to repeat the teams request with the same
                            // challenge id and limit.
                            AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                        }
                    } catch (Exception e) {
                        AppUtils.showLog("ChallengeAdapter", e.getMessage());
                        AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                    }
                }

                @Override
                public void onFailure(Call<TeamsGetSet> call, Throwable t) {
                    progressDialog.dismiss();
                    AppUtils.showLog("ChallengeAdapter", t.getMessage());
                    AppUtils.showLog("ChallengeAdapter", t.toString());
                    AppUtils.showRetryOption(JoinByCodeActivity.this, (dialog, which) -> MyTeams(challenge_id, max_teams));
                }
            });
        } else {
            AppUtils.NoInternet(JoinByCodeActivity.this, flashbar -> MyTeams(challenge_id, max_teams));
        }
    }

}
