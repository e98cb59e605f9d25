/*
 * Shows the More tab. It links to invite friends, the series leaderboard and settings, shows the
 * support mobile and email read from Constant, and offers a form that posts a subject and message
 * to the help-desk endpoint. The bottom bar's other three items start their activities, and the
 * More item is tinted as the current tab. The help-desk post sends the session's authorization
 * value through this activity's own Volley queue, and on success both inputs are cleared.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
 * The More tab of the bottom bar: refer friends, series leaderboard, settings, the support
 * contacts that getapp stored in Constant, and a help-desk message posted to helpdeskmail.
 */
public class MoreActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    EditText subject, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.invite).setOnClickListener(v -> startActivity(new Intent(this, InviteFriendsActivity.class)));
        findViewById(R.id.seriesLeaderboard).setOnClickListener(v -> startActivity(new Intent(this, SeriesLeaderboardActivity.class)));
        findViewById(R.id.settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));

        ((TextView) findViewById(R.id.supportMobile)).setText("Mobile : " + Constant.supportMobile);
        ((TextView) findViewById(R.id.supportEmail)).setText("Email : " + Constant.supportEmail);

        subject = findViewById(R.id.subject);
        message = findViewById(R.id.message);
        findViewById(R.id.btnSend).setOnClickListener(v -> {
            // Only the message is required, and whitespace alone counts as empty; the subject may
            // be blank and is sent as is.
            if (message.getText().toString().trim().equals("")) {
                message.setError("Please enter your message");
            } else {
                message.setError(null);
                sendHelpdesk();
            }
        });

        // Each bottom-bar tap starts a new activity without finishing this one.
        findViewById(R.id.homeLL).setOnClickListener(v -> startActivity(new Intent(this, HomeActivity.class)));
        findViewById(R.id.myMatchesLL).setOnClickListener(v -> startActivity(new Intent(this, MyMatchesActivity.class)));
        findViewById(R.id.profileLL).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));

        // Tints the More item in the bottom bar so it reads as the current tab.
        ImageView moreIcon = findViewById(R.id.moreIcon);
        TextView moreText = findViewById(R.id.moreText);
        moreIcon.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
        moreText.setTextColor(getColor(R.color.colorPrimary));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Posts the help-desk form. Subject and message are read from the fields when Volley builds
     * the body, not when this method is called.
     */
    void sendHelpdesk() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.helpdesk;
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                progressDialog.dismiss();
                AppUtils.showLog(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // Inputs are cleared only on success, so a rejected or failed send keeps
                        // the text for another try.
                        subject.setText("");
                        message.setText("");
                        AppUtils.showSuccess(this, object.getString("message"));
                    } else {
                        AppUtils.showError(this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    // A reply that is not JSON, or that lacks success or message, offers to send
                    // the form again.
                    AppUtils.showRetryOption(this, (dialog, which) -> sendHelpdesk());
                }
            }, error -> {
                progressDialog.dismiss();
                // HTTP and network errors go to the shared handler, whose retry calls sendHelpdesk
                // again with the current field contents.
                CommonFunctions.onVolleyError(MoreActivity.this, error, (dialog, which) -> sendHelpdesk());
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // The session's stored authorization value is sent as the header unchanged.
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("subject", subject.getText().toString());
                    params.put("message", message.getText().toString());
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }
            };
            request.setShouldCache(false);
            // Sets a zero initial timeout with Volley's default retry count and backoff; caching
            // is off so every send reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            // When offline nothing is sent; the Flashbar action runs sendHelpdesk again, which
            // checks the connection again but does not re-check the message.
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    sendHelpdesk();
                }
            });
        }
    }
}
