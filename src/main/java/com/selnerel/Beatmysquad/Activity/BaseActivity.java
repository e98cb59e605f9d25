package com.selnerel.Beatmysquad.Activity;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The common superclass of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * For a failed Volley request of a signed-in screen: 401/403 ends the session with the
     * server's message; a reply with another message shows it; anything else offers the retry.
     */
    protected void onVolleyError(VolleyError error, DialogInterface.OnClickListener retry) {
        String tag = getClass().getSimpleName();
        AppUtils.showLog(tag, error.toString());
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                AppUtils.showLog(tag, body);
                String message = new JSONObject(body).getString("message");
                if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                    AppUtils.customToast(this, message);
                    new UserSessionManager(this).LogOut();
                    startActivity(new Intent(this, LoginActivity.class));
                    finishAffinity();
                } else {
                    AppUtils.showError(this, message);
                }
                return;
            } catch (UnsupportedEncodingException | JSONException e) {
                AppUtils.showLog(tag, e.getMessage());
            }
        }
        AppUtils.showRetryOption(this, retry);
    }
}
