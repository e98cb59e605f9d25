/*
 * Lets the user withdraw from the winning balance. It shows that balance from the session and
 * offers four chips that fill the amount field with 100, 200, 500 or 1000. The button checks the
 * amount with valid() before posting it through RequestWithdraw with the source "winning" and the
 * stored authorization. The reply's "success" flag decides whether its message is shown as a
 * success or an error. A 401 or 403 logs the user out and returns to login; other failures and
 * unreadable replies offer a retry of the same call.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashActivity extends BaseActivity {
    String TAG = this.getClass().getSimpleName();
    RequestQueue requestQueue;
    UserSessionManager session;
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    GlobalVariables gv;
    EditText amount;
    TextView availableBalance;
    TextView add100;
    TextView add200;
    TextView add500;
    TextView add1000;
    Button btnWithdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("Withdraw Cash");

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        progressDialog = AppUtils.getProgressDialog(this);
        // Queue owned by this screen: it is created here, stopped in onDestroy, and every
        // withdrawal request goes through it.
        requestQueue = Volley.newRequestQueue(this);
        gv = (GlobalVariables) getApplicationContext();

        availableBalance = findViewById(R.id.availableBalance);
        // Set once from the cached winning balance. This is the same session value that valid()
        // checks the entered amount against.
        availableBalance.setText("₹" + AppUtils.StringifyNumber(session.getWinningBalance()));
        amount = findViewById(R.id.amount);
        add100 = findViewById(R.id.add100);
        add200 = findViewById(R.id.add200);
        add500 = findViewById(R.id.add500);
        add1000 = findViewById(R.id.add1000);

        // Each chip replaces the field's text rather than adding to it, so tapping 100 and then
        // 200 leaves "200".
        add100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount.setText("100");
            }
        });

        add200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount.setText("200");
            }
        });

        add500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount.setText("500");
            }
        });

        add1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount.setText("1000");
            }
        });

        btnWithdraw = findViewById(R.id.btnWithdraw);
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valid()) {
                    // The source is always "winning", matching the balance shown here and checked
                    // in valid().
                    RequestWithdraw("winning");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's own queue so that its dispatcher threads end with the activity.
        requestQueue.stop();
    }

    /**
     * The checks run in order and stop at the first failure, whose message becomes the field's
     * error. The empty check comes first so the parses below never see an empty string, and the
     * text must be a whole number for Integer.parseInt. The int is widened to double for the
     * balance comparison. With a winning balance of "150.5" and amounts within the min and max,
     * 200 > 150.5 gives "Insufficient Balance", while 150 passes.
     */
    boolean valid() {
        boolean valid = false;

        if (amount.getText().toString().equals("")) {
            amount.setError("Please enter amount first");
        } else if (Integer.parseInt(amount.getText().toString()) < Constant.minWithdraw) {
            amount.setError("Please enter amount greater than ₹" + Constant.minWithdraw);
        } else if (Integer.parseInt(amount.getText().toString()) > Constant.maxWithdraw) {
            amount.setError("Please enter amount less than ₹" + Constant.maxWithdraw);
        } else if (Integer.parseInt(amount.getText().toString()) > Double.parseDouble(session.getWinningBalance())) {
            amount.setError("Insufficient Balance");
        } else {
            valid = true;
            // Clears any error left by an earlier failed check once the amount passes.
            amount.setError(null);
        }

        return valid;
    }

    /**
     * Posts the amount and the source. withdrawFrom is final so every retry callback resends the
     * same source.
     */
    void RequestWithdraw(final String withdrawFrom) {
        // Nothing is sent without a connection; the else branch below handles that case.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();

            String url = Constant.base_url + Constant.requestWithdraw;

            StringRequest request = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AppUtils.showLog(TAG, response);
                    progressDialog.dismiss();

                    try {
                        JSONObject object = new JSONObject(response);
                        AppUtils.showLog(TAG, object.toString());
                        // Both outcomes arrive as a parsed body, and only "success" true shows the
                        // message as a success. A body that is not JSON, or lacks "success" or
                        // "message", lands in the catch below.
                        if (object.getBoolean("success")) {
                            AppUtils.showSuccess(WithdrawCashActivity.this,object.getString("message"));
                        } else {
                            AppUtils.showError(WithdrawCashActivity.this,object.getString("message"));
                        }
                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                        // This retry calls RequestWithdraw directly without valid(), so it sends
                        // the amount field as it reads at the moment Volley builds the body.
                        AppUtils.showRetryOption(WithdrawCashActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestWithdraw(withdrawFrom);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();

                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());

                    // A 401 or 403 toasts the body's "message" when it parses. The session is then
                    // cleared and the task restarts at login, so back cannot return here.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject object = new JSONObject(body);
                                AppUtils.customToast(WithdrawCashActivity.this,object.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(WithdrawCashActivity.this, LoginActivity.class));
                        finishAffinity();
                    } else {
                        // Every other failure, including those with no HTTP response, offers the
                        // same direct retry with the same source.
                        AppUtils.showRetryOption(WithdrawCashActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestWithdraw(withdrawFrom);
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // The authorization is read from the session at send time, so a retry uses
                    // whatever value the session holds then.
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Parameters are read when Volley builds the body, not when the button was
                    // tapped, so "amount" is whatever text the field holds at that point.
                    Map<String, String> params = new HashMap<>();
                    params.put("amount", amount.getText().toString());
                    params.put("withdrawfrom", withdrawFrom);

                    AppUtils.showLog("Params", params.toString());
                    return params;
                }
            };

            // No cached reply is stored or reused for this request.
            request.setShouldCache(false);
            int socketTimeout = 0;
            // No timeout (0) and a single automatic retry.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            requestQueue.add(request);
        } else {
            // No connection: nothing is sent, and the bar's action repeats the same withdrawal
            // once the amount, which may have been edited since, passes the checks again.
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    if (valid()) {
                        RequestWithdraw(withdrawFrom);
                    }
                }
            });
        }
    }

}
