/*
 * Shows whether the stored mobile number and email are verified, and hosts three tabs for the PAN,
 * bank and Aadhaar fragments. refreshRows runs on every onResume, so coming back from OTPActivity
 * shows the session's updated flags. Both Verify buttons call sendOTP, which POSTs the stored
 * mobile to the resend OTP endpoint through Volley and, on success, opens OTPActivity with the
 * flow name. The Volley queue is created in onCreate and stopped in onDestroy.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Fragment.AadharFragment;
import com.selnerel.Beatmysquad.Fragment.BankFragment;
import com.selnerel.Beatmysquad.Fragment.PANCardFragment;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account verification: mobile and email rows (verified, or Verify by OTP) and tabs hosting the
 * PAN, bank and Aadhaar fragments, which choose their cards from the session's verify statuses.
 */
public class VerifyActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    /**
     * This activity's own Volley queue, used only by sendOTP.
     */
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    TextView mobile, email, mobileVerified, emailVerified;
    Button btnVerifyMobile, btnVerifyEmail;
    TabLayout tab_layout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Verify Account");

        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        mobileVerified = findViewById(R.id.mobileVerified);
        emailVerified = findViewById(R.id.emailVerified);
        btnVerifyMobile = findViewById(R.id.btnVerifyMobile);
        btnVerifyEmail = findViewById(R.id.btnVerifyEmail);
        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);

        // Both flows call the same endpoint with the same mobile parameter; they differ only in
        // the "from" extra and the email extra passed on.
        btnVerifyMobile.setOnClickListener(v -> sendOTP("mobile_verify"));
        btnVerifyEmail.setOnClickListener(v -> sendOTP("email_verify"));
        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        tab_layout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's queue when the activity is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // OTPActivity sets the verified flags in the session itself.
        refreshRows();
    }

    /**
     * Each verified label and its button are set as opposites: when verified, the label shows and
     * the button is gone; otherwise the reverse.
     */
    void refreshRows() {
        mobile.setText(session.getMobileNumber());
        email.setText(session.getEmailAddress());
        boolean mobileDone = session.getMobileVerified();
        boolean emailDone = session.getEmailVerified();
        mobileVerified.setVisibility(mobileDone ? View.VISIBLE : View.GONE);
        btnVerifyMobile.setVisibility(mobileDone ? View.GONE : View.VISIBLE);
        emailVerified.setVisibility(emailDone ? View.VISIBLE : View.GONE);
        btnVerifyEmail.setVisibility(emailDone ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks resendotp for a code to the stored mobile, then opens OTPActivity for the given flow
     * ("mobile_verify" or "email_verify"). Like OTPActivity's resend, it sends no auth header.
     */
    void sendOTP(final String from) {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            // A POST to base_url followed by the resendOTP path.
            String url = Constant.base_url + Constant.resendOTP;
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                progressDialog.dismiss();
                AppUtils.showLog(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A response without a "success" key, or one that is not JSON, throws
                    // JSONException and ends in the retry prompt below.
                    if (object.getBoolean("success")) {
                        Intent intent = new Intent(this, OTPActivity.class);
                        intent.putExtra("from", from);
                        intent.putExtra("mobile", session.getMobileNumber());
                        // Only the email flow passes the email on; both flows pass the mobile.
                        if (from.equals("email_verify")) {
                            intent.putExtra("email", session.getEmailAddress());
                        }
                        startActivity(intent);
                    } else {
                        // On a false success the server's own message is shown and OTPActivity is
                        // not opened.
                        AppUtils.showError(this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    AppUtils.showRetryOption(this, (dialog, which) -> sendOTP(from));
                }
            }, error -> {
                // Volley errors go to CommonFunctions.onVolleyError with a callback that repeats
                // the same flow.
                progressDialog.dismiss();
                CommonFunctions.onVolleyError(VerifyActivity.this, error, (dialog, which) -> sendOTP(from));
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", session.getMobileNumber());
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }
            };
            // Caching is off, so every tap reaches the server.
            request.setShouldCache(false);
            // The timeout is 0 ms, with Volley's default retry count and backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    sendOTP(from);
                }
            });
        }
    }

    private class SectionPagerAdapter extends FragmentStatePagerAdapter {

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is PAN and 1 is bank; every other position, i.e. 2 with three pages,
            // gives Aadhaar.
            switch (position) {
                case 0:
                    return new PANCardFragment();
                case 1:
                    return new BankFragment();
                default:
                    return new AadharFragment();
            }
        }

        @Override
        public int getCount() {
            // Has to stay in step with the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Same order as getItem, so each tab's title names the fragment it shows.
            switch (position) {
                case 0:
                    return "PAN";
                case 1:
                    return "Bank";
                default:
                    return "Aadhaar";
            }
        }
    }
}
