/*
 * Shows the user's wallet: the deposit, winning and bonus balances with their total, the add and
 * withdraw minimums, and buttons that open the add-cash, withdraw and transactions screens. Each
 * time the screen resumes, it first draws the balances cached in UserSessionManager. It then calls
 * getUserDetails, which fetches the full profile over Volley, writes every field back into the
 * session and redraws the balances from it. The session is the state everything shares: the
 * request reads its Authorization value from it and the response overwrites it, so other screens
 * see the refreshed profile. A 401 or 403 reply clears the session and returns to login.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
    String TAG = this.getClass().getSimpleName();
    ConnectionDetector cd;
    /**
     * Queue owned by this activity: it is created in onCreate, stopped in onDestroy, and every
     * profile request goes through it.
     */
    RequestQueue requestQueue;
    /**
     * One dialog serves every request: it is shown before each send and dismissed in both the
     * success and the error listener.
     */
    ProgressDialog progressDialog;
    TextView totalBalance;
    TextView depositBalance;
    TextView winningBalance;
    TextView bonusBalance;
    TextView minAmountAdd;
    TextView minAmountWithdraw;
    Button btnAddCash, btnWithdraw, btnTransactions;
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // These helpers are built in onCreate, before onResume can run, because onResume calls
        // getUserDetails and that needs cd, requestQueue, progressDialog and session.
        cd = new ConnectionDetector(this);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = AppUtils.getProgressDialog(this);
        session = new UserSessionManager(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("My Balance");

        totalBalance = findViewById(R.id.totalBalance);
        depositBalance = findViewById(R.id.depositBalance);
        winningBalance = findViewById(R.id.winningBalance);
        bonusBalance = findViewById(R.id.bonusBalance);
        minAmountAdd = findViewById(R.id.minAmountAdd);
        minAmountWithdraw = findViewById(R.id.minAmountWithdraw);
        btnAddCash = findViewById(R.id.btnAddCash);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        btnTransactions = findViewById(R.id.btnTransactions);

        // These buttons only start other screens. Coming back resumes this one, so onResume
        // redraws and refetches after a deposit or a withdrawal.
        btnTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, TransactionActivity.class));
            }
        });

        btnAddCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, AddCashActivity.class));
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, WithdrawCashActivity.class));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's own queue so that its dispatcher threads do not outlive the
        // screen.
        requestQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws the cached balances at once so the screen has values while the refresh runs. The
        // strings are shown exactly as stored.
        depositBalance.setText("₹" + session.getDepositBalance());
        winningBalance.setText("₹" + session.getWinningBalance());
        bonusBalance.setText("₹" + session.getBonusBalance());
        // The total is the three stored strings parsed as doubles, summed and printed with Java's
        // default double text. Deposit "100", winning "50" and bonus "10" give "₹160.0"; a winning
        // of "50.5" gives "₹160.5". All three strings must parse as numbers for this line to
        // complete.
        totalBalance.setText("₹" + (Double.parseDouble(session.getDepositBalance()) + Double.parseDouble(session.getWinningBalance()) + Double.parseDouble(session.getBonusBalance())));

        minAmountAdd.setText("Minimum amount to add : ₹" + Constant.minAddCash);
        minAmountWithdraw.setText("Minimum amount to withdraw : ₹" + Constant.minWithdraw);

        // Runs on every resume, not only the first, so returning from add-cash or withdraw shows
        // the server's balances.
        getUserDetails();
    }

    void getUserDetails() {
        // A request is sent only when the detector reports a connection. Otherwise the no-internet
        // bar's action calls this method again, which checks the connection again.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();

            String URL = Constant.base_url + Constant.userFullDetails;

            StringRequest request = new StringRequest(Request.Method.GET,
                    URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AppUtils.showLog(TAG, response);
                    progressDialog.dismiss();

                    try {
                        // The profile sits under "data". getString and getInt throw JSONException
                        // for a missing key, so the setters run in order until the first absent
                        // field. Every later field, the balances included, keeps its old session
                        // value, and the redraw below is skipped.
                        JSONObject obj = new JSONObject(response);
                        JSONObject object = obj.getJSONObject("data");
                        session.setUserID(object.getString("id"));
                        session.setTeamName(object.getString("team"));
                        session.setUserName(object.getString("name"));
                        session.setEmailAddress(object.getString("email"));
                        session.setUserImage(object.getString("image"));
                        session.setMobileNumber(object.getString("mobile"));
                        session.setState(object.getString("state"));
                        session.setPinCode(object.getString("pincode"));
                        session.setReferCode(object.getString("refer_code"));
                        session.setUserDOB(object.getString("dob"));
                        session.setGender(object.getString("gender"));
                        session.setAddress(object.getString("address"));
                        session.setCity(object.getString("city"));
                        // The server's "balance" is stored as the deposit balance. These three
                        // values must be written before the redraw below, which reads them back
                        // from the session.
                        session.setDepositBalance(object.getString("balance"));
                        session.setWinningBalance(object.getString("winning"));
                        session.setBonusBalance(object.getString("bonus"));
                        // Only the value 1 marks mobile or email as verified; any other integer
                        // stores false. The PAN, bank and Aadhar flags are stored as raw integers.
                        if (object.getInt("mobile_verify") == 1) session.setMobileVerified(true);
                        else session.setMobileVerified(false);
                        if (object.getInt("email_verify") == 1) session.setEmailVerified(true);
                        else session.setEmailVerified(false);
                        session.setPANVerified(object.getInt("pan_verify"));
                        session.setBankVerified(object.getInt("bank_verify"));
                        session.setAadharVerified(object.getInt("aadhar_verify"));

                        depositBalance.setText("₹" + session.getDepositBalance());
                        winningBalance.setText("₹" + session.getWinningBalance());
                        bonusBalance.setText("₹" + session.getBonusBalance());
                        totalBalance.setText("₹" + (Double.parseDouble(session.getDepositBalance()) + Double.parseDouble(session.getWinningBalance()) + Double.parseDouble(session.getBonusBalance())));

                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismissed first so that neither the logout path nor the retry dialog appears
                    // under a spinner.
                    progressDialog.dismiss();

                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());

                    // 401/403 means the stored authorization is no longer accepted, so the user is
                    // logged out; the error body's "message" is shown when it parses.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        // The body is decoded as UTF-8. If it is absent, or is not JSON with a
                        // "message" key, no toast appears, but the logout below still happens.
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject object = new JSONObject(body);
                                AppUtils.customToast(WalletActivity.this,object.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(WalletActivity.this, LoginActivity.class));
                        // finishAffinity closes this activity and those below it in the task, so
                        // pressing back from login cannot reach screens that need the cleared
                        // session.
                        finishAffinity();
                    } else {
                        // Every other failure, including those with no HTTP response at all,
                        // offers a retry that repeats the whole fetch and the connection check.
                        AppUtils.showRetryOption(WalletActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getUserDetails();
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built when the request is sent, so a retry uses the session's
                    // authorization value at that moment.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }

            };

            // No cached reply is used, so each resume shows current balances rather than an
            // earlier response.
            request.setShouldCache(false);
            // Volley's default timeout of 2.5 s, so a stalled server ends in the retry prompt.
            // One automatic retry is allowed, and the 1.0 multiplier doubles the timeout for it.
            int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            requestQueue.add(request);
        } else {
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getUserDetails();
                }
            });
        }
    }

}
