/*
 * Settings screen wiring: the rows open EditProfileActivity and VerifyActivity, log out goes
 * through CommonFunctions.Logout_options, and the version label shows the installed app's
 * versionName.
 */
package com.selnerel.Beatmysquad.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;

/**
 * Settings: edit profile, verify account, the app version and log out.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Settings");

        findViewById(R.id.editProfile).setOnClickListener(v -> startActivity(new Intent(this, EditProfileActivity.class)));
        findViewById(R.id.verifyAccount).setOnClickListener(v -> startActivity(new Intent(this, VerifyActivity.class)));
        findViewById(R.id.logout).setOnClickListener(v -> CommonFunctions.Logout_options(this));

        TextView version = findViewById(R.id.version);
        try {
            // Looks up this app's own package; the checked NameNotFoundException is rethrown as an
            // unchecked RuntimeException.
            version.setText("Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
