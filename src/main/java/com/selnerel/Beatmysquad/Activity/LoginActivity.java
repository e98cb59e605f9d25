/*
 * Entry screen for signing in by mobile number. onCreate first asks the session whether a user is
 * signed in; if so, it opens HomeActivity and stops before any layout or network setup. Otherwise
 * the login button runs valid() and then login(). login() posts the number without an
 * authorization header and, on success, hands the number and the server's tempuser value to
 * OTPActivity with from set to login. Failures show the server's message when one can be read, or
 * else a retry dialog that calls login() again.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

/**
 * The launcher. A signed-in session goes straight to HomeActivity; otherwise the mobile number is
 * posted to login, which sends an OTP, and OTPActivity takes over.
 */
public class LoginActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    EditText mobile;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new UserSessionManager(this);
        // The early return keeps setContentView and the view lookups from running for an activity
        // that is already finishing, so cd, requestQueue and the views stay null in that case.
        if (session.checkUserLogin()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        cd = new ConnectionDetector(this);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = AppUtils.getProgressDialog(this);

        mobile = findViewById(R.id.mobile);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valid()) {
                    login();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A signed-in start finishes before the queue is made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * The number must be exactly 10 digits.
     */
    boolean valid() {
        // String.matches needs the whole text to match, and no trimming is done. So '9876543210'
        // passes, while '98765 43210', '+919876543210' or nine digits fail.
        if (!mobile.getText().toString().matches("[0-9]{10}")) {
            mobile.setError("Please enter valid 10 digit mobile number");
            return false;
        }
        // Clearing the error once the number is valid removes a message left by an earlier failed
        // attempt.
        mobile.setError(null);
        return true;
    }

    /**
     * Posts the mobile number without auth. On success OTPActivity opens with the number and the
     * server's tempuser ("" for a known user).
     */
    void login() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.login_register;
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            JSONObject data = object.getJSONObject("data");
                            Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                            // OTPActivity is told the flow came from login. This activity is not
                            // finished here, so it stays on the back stack.
                            intent.putExtra("from", "login");
                            intent.putExtra("mobile", mobile.getText().toString());
                            intent.putExtra("tempUser", data.getString("tempuser"));
                            startActivity(intent);
                        } else {
                            AppUtils.showError(LoginActivity.this, object.getString("message"));
                        }
                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                        // A success reply missing data or tempuser also lands here and offers the
                        // same retry.
                        showRetry();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, error.toString());
                    // A reply with a body carries the server's message; no reply offers a retry.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            AppUtils.showLog(TAG, body);
                            // The error body is decoded as UTF-8 and must be JSON with a message
                            // field; otherwise the retry dialog is shown instead.
                            AppUtils.showError(LoginActivity.this, new JSONObject(body).getString("message"));
                        } catch (UnsupportedEncodingException | JSONException e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            showRetry();
                        }
                    } else {
                        showRetry();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Only Accept is sent, because no session token exists before sign-in.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The number is sent as typed; valid() has already ensured it is exactly ten
                    // digits.
                    params.put("mobile", mobile.getText().toString());
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }
            };
            request.setShouldCache(false);
            // Sets a zero initial timeout with Volley's default retries and backoff; caching is
            // off so each tap reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            // When offline nothing is sent; the Flashbar action calls login() again, which checks
            // the connection again.
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    login();
                }
            });
        }
    }

    /**
     * Shared retry dialog for unreadable replies and for errors without a body. Choosing the
     * action posts the current number again without running valid().
     */
    void showRetry() {
        AppUtils.showRetryOption(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                login();
            }
        });
    }
}
