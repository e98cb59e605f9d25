/*
 * Verifies a four-digit one-time code for one of three flows, chosen by the "from" intent extra:
 * "login", "mobile_verify" or "email_verify". That extra decides the title, the endpoint submit
 * posts to, whether an Authorization header is sent, which body fields go out and what a
 * successful reply does. A two-minute CountDownTimer shows the time left on the resend label. When
 * it ends, it sets the resend flag that lets a tap call resendOTP, which on success clears the
 * code and restarts the same timer. Both requests go through one Volley queue that the activity
 * creates in onCreate and stops in onDestroy.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.mukesh.OtpView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    ConnectionDetector cd;
    GlobalVariables gv;
    RequestQueue requestQueue;
    Dialog progressDialog;
    Button btnOTP;

    OtpView otp;

    String type;
    TextView resendOTP;
    /**
     * Gates the resend label: false while the countdown runs, set true by onFinish, and reset to
     * false after a successful resend, so taps during the countdown do nothing.
     */
    boolean resend = false;
    /**
     * One timer instance is kept so that resendOTP can restart it and onDestroy can cancel it.
     */
    CountDownTimer ct;
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        AppUtils.showKeyboard(this);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());

        progressDialog = AppUtils.getProgressDialog(this);

        // Precondition: the intent must carry a "from" extra. For any value other than the three
        // below, the title keeps its layout text and the submit button never sends a request.
        type = getIntent().getExtras().getString("from");
        TextView title = findViewById(R.id.title);
        if (type.equals("login")){
            title.setText("Login");
        }else if (type.equals("mobile_verify")){
            title.setText("Verify Account");
        }else if (type.equals("email_verify")){
            title.setText("Verify Account");
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        otp = findViewById(R.id.otp);

        btnOTP = findViewById(R.id.btnOTP);
        resendOTP = findViewById(R.id.resendOTP);
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the countdown has finished and set resend to true.
                if (resend){
                    resendOTP();
                }
            }
        });
        // Counts down 120 000 ms in 1 000 ms steps and writes the remaining time into the same
        // label that later becomes the resend action.
        ct = new CountDownTimer(120000, 1000){
            @Override
            public void onTick(long millis) {
                // Splits the remaining time into minutes and leftover seconds: millis 95 000 gives
                // toMinutes 1 and toSeconds 95, then 95 minus 60 = 35, so the label reads "01m :
                // 35s".
                resendOTP.setText( String.format( String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millis)) + "m : "+
                        String.format("%02d",
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))) + "s" );
            }

            @Override
            public void onFinish() {
                resendOTP.setText("Resend OTP");
                resend = true;
            }
        }.start();
        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only at exactly four characters, so a shorter entry keeps
                // it disabled; the click handler checks the same length again before sending.
                if (otp.length() != 4){
                    btnOTP.setEnabled(false);
                }else{
                    btnOTP.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the fourth digit is in, the keyboard is hidden so the enabled button is
                // visible.
                if (otp.length() ==4){
                    AppUtils.hideKeyboard(OTPActivity.this);
                }
            }
        });

        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (otp.getText().toString().length() == 4) {
                    AppUtils.hideKeyboard(OTPActivity.this);
                    if (cd.isConnectingToInternet()) {
                        // The flow type picks the endpoint; submit reuses the same type to shape
                        // headers, body and reply handling.
                        if (type.equals("login")) {

                            submit(Constant.login_register_OTP);

                        } else if (type.equals("mobile_verify")) {
                            submit(Constant.verifyMobile);
                        }else if (type.equals("email_verify")) {
                            submit(Constant.verifyEmail);
                        }

                    }else{

                            // When offline, a Flashbar offers an action that calls submit for the
                            // same flow at once, without checking connectivity again, so a device
                            // that is still offline ends in the request's error listener and its
                            // retry dialog.
                            AppUtils.showError_withAction(OTPActivity.this, "No Internet Connection!", new Flashbar.OnActionTapListener() {
                                @Override
                                public void onActionTapped(Flashbar flashbar) {
                                    if (type.equals("login")) {

                                    submit(Constant.login_register_OTP);

                                } else if (type.equals("mobile_verify")) {
                                    submit(Constant.verifyMobile);
                                }else if (type.equals("email_verify")) {
                                    submit(Constant.verifyEmail);
                                }

                                }
                            });

                    }
                } else {
                    AppUtils.showError(OTPActivity.this, "Please enter valid OTP");
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from writing to the label after the
        // activity is gone; stopping the queue halts its dispatch threads.
        ct.cancel();
        requestQueue.stop();
    }

    /**
     * Posts the entered code to base_url plus the given endpoint while the progress dialog is
     * shown; the response listener, the error listener and every retry reuse the same endpoint, so
     * a retry always targets the flow that started it.
     */
    void submit(String endpoint){
        String url = Constant.base_url + endpoint;
        AppUtils.showLog("URL",url);

        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                AppUtils.showLog(TAG,response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply is handled by flow: login stores a session token and opens the
                    // home screen, while the verify flows only set a flag and return to the
                    // caller.
                    if (type.equals("login")){
                        if (jsonObject.getBoolean("success")){
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject authorization = data.getJSONObject("authorization");
                            // The token is read from data.authorization.token; a missing key
                            // throws JSONException and lands in the retry path below.
                            String token = authorization.getString("token");

                            session.createUserLoginSession(token);
                            startActivity(new Intent(OTPActivity.this,HomeActivity.class));
                            // finishAffinity closes this activity and those below it in the task,
                            // so going back from HomeActivity does not return to the login
                            // screens.
                            finishAffinity();
                        }else{
                            AppUtils.showError(OTPActivity.this,jsonObject.getString("message"));
                        }
                    }else if (type.equals("mobile_verify")){
                        if (jsonObject.getBoolean("success")){
                            // The mobile-verified flag is stored in the session before finish
                            // hands control back to the screen that opened this one.
                            session.setMobileVerified(true);
                            finish();
                        }else{
                            AppUtils.showError(OTPActivity.this,jsonObject.getString("message"));
                        }
                    }else if (type.equals("email_verify")){
                        if (jsonObject.getBoolean("success")){
                            session.setEmailVerified(true);
                            finish();
                        }else{
                            AppUtils.showError(OTPActivity.this,jsonObject.getString("message"));
                        }
                    }

                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks success, message or a nested key;
                    // retrying posts again to the same endpoint with the code that is in the field
                    // at that moment.
                    AppUtils.showLog(TAG,e.getMessage());
                    AppUtils.showRetryOption(OTPActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit(endpoint);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                AppUtils.showLog(TAG,e.getMessage());
                AppUtils.showLog(TAG,e.toString());
                // Any Volley failure, including an HTTP error status, offers the same retry as a
                // parse failure.
                AppUtils.showRetryOption(OTPActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(endpoint);
                    }
                });
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Login sends no Authorization header; the two verify flows send the value stored
                // in the session.
                if (type.equals("login")) {

                } else if (type.equals("mobile_verify")) {
                    headers.put("Authorization", session.getUserAuth());
                }else if (type.equals("email_verify")) {
                    headers.put("Authorization", session.getUserAuth());
                }
                headers.put("Accept", "application/json");

                // Only header names are logged, so the auth value does not reach the log.
                AppUtils.showLog("Params", headers.keySet().toString());
                return headers;

            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the body, so the code in the field at send
                // time is posted, including on a retry.
                String otpText = otp.getText().toString();

                if (type.equals("login")) {
                    // tempid is added only when the tempUser extra is not the empty string.
                    if (!getIntent().getExtras().getString("tempUser").equals("")){
                        params.put("tempid", getIntent().getExtras().getString("tempUser"));
                    }
                    params.put("otp", otpText);
                    params.put("mobile", getIntent().getExtras().getString("mobile"));
                    String devicetoken = session.getNotificationToken();
                    // The notification token from the session is sent with the login so the server
                    // can link it to this device.
                    params.put("device_token",devicetoken);
                } else if (type.equals("mobile_verify")) {
                    params.put("otp", otpText);
                    params.put("mobile", getIntent().getExtras().getString("mobile"));
                }else if (type.equals("email_verify")) {
                    params.put("otp", otpText);
                    params.put("email", getIntent().getExtras().getString("email"));
                }

                AppUtils.showLog("Params",params.keySet().toString());
                return params;
            }
        };
        // The request stays out of Volley's response cache and uses a 0 ms initial timeout with
        // the default retry count and backoff multiplier.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server to send a new code for the mobile extra, using the same dialog, logging and
     * retry pattern as submit.
     */
    void resendOTP(){
        String url = Constant.base_url + Constant.resendOTP;
        AppUtils.showLog("URL",url);

        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                AppUtils.showLog(TAG,response);
                try {
                   JSONObject jsonObject = new JSONObject(response);
                    // Only a successful reply clears the entered code, locks the label and
                    // restarts the countdown; the server message is shown in both cases.
                    if (jsonObject.getBoolean("success")){
                        otp.setText("");
                        resend = false;
                        ct.start();
                    }
                    AppUtils.showSuccess(OTPActivity.this,jsonObject.getString("message"));
                } catch (JSONException e) {
                    AppUtils.showLog(TAG,e.getMessage());
                    AppUtils.showRetryOption(OTPActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resendOTP();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                AppUtils.showLog(TAG,e.getMessage());
                AppUtils.showLog(TAG,e.toString());
                AppUtils.showRetryOption(OTPActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendOTP();
                    }
                });
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the mobile extra is sent and no headers are overridden, so this request
                // carries no Authorization header in any flow.
                params.put("mobile", getIntent().getExtras().getString("mobile"));
                AppUtils.showLog("Params",params.toString());
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
