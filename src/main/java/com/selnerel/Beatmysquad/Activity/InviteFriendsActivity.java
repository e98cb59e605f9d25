/*
 * Shows the user's referral code and the two bonus amounts, copies the code when it is tapped, and
 * shares a message built from a template. The code comes from UserSessionManager. The bonus
 * amounts and the template are static Constant fields that HomeActivity's getAppData fills, so
 * this screen relies on that fetch having completed.
 */
package com.selnerel.Beatmysquad.Activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

public class InviteFriendsActivity extends BaseActivity {

    String TAG = getClass().getSimpleName();

    TextView referCode, signupBalance, referBonus;
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        session = new UserSessionManager(this);
        referCode = findViewById(R.id.referCode);
        referCode.setText(session.getReferCode());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView title = findViewById(R.id.title);
        title.setText("Refer Friends");

        referCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the same code that is shown in the text view.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(session.getReferCode());

                AppUtils.customToast(InviteFriendsActivity.this, "Copied to clipboard");

            }
        });

        signupBalance = findViewById(R.id.signupBalance);
        referBonus = findViewById(R.id.referBonus);
        // The amounts are the server's strings shown after a rupee sign.
        signupBalance.setText("Friend Signs Up - You Get \u20B9 " + Constant.signupBonus);
        referBonus.setText("Friend Adds Cash - You Get Up to \u20B9 " + Constant.referBonus);

        findViewById(R.id.shareCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferFriend();
            }
        });


    }

    void ReferFriend() {

        AppUtils.showLog(TAG, Constant.AppReferText);

        // Every %REFERCODE% in the template is replaced; with code AB12, "Use %REFERCODE% to join"
        // becomes "Use AB12 to join".
        String appText = Constant.AppReferText.replaceAll("%REFERCODE%", session.getReferCode());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, appText);
        sendIntent.setType("text/plain");

        // A chooser is shown each time, so the user picks the app to share with.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
