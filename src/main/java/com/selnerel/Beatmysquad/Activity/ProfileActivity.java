/*
 * Shows the signed-in user's profile from values held in UserSessionManager and links to the app's
 * other screens. onCreate binds the views and wires the click handlers: the edit-profile and KYC
 * buttons, a side drawer opened by tapping the user image, drawer entries, and a bottom bar in
 * which the profile tab is tinted as the current one. onResume then fills the text and image views
 * from the session each time the screen returns to the front, so changes saved on
 * EditProfileActivity show when the user comes back.
 */
package com.selnerel.Beatmysquad.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity {

    /**
     * Profile detail fields; onResume writes them from the session and puts "-" in any that end up
     * blank.
     */
    TextView teamName, userName, email, mobile, dob, state, gender, pincode;
    /**
     * All three views show the same session image URL; userImage also opens the drawer when
     * tapped.
     */
    CircleImageView userImage, userImage_sidelist, userImage_profile;
    DrawerLayout drawer;
    UserSessionManager session;
    TextView userName_sidelist, mobileNumber;
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Created here because onResume, which Android runs after onCreate, reads every value from
        // it.
        session = new UserSessionManager(ProfileActivity.this);

        teamName = findViewById(R.id.teamName);
        userName = findViewById(R.id.userName);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        dob = findViewById(R.id.dob);
        state = findViewById(R.id.state);
        gender = findViewById(R.id.gender);
        pincode = findViewById(R.id.pincode);
        userImage_profile = findViewById(R.id.userImage_profile);

        // This button and the drawer's editProfile entry open the same screen.
        findViewById(R.id.btnEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
            }
        });
        findViewById(R.id.btnKyc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, VerifyActivity.class));
            }
        });

        drawer = findViewById(R.id.drawer);
        userImage = findViewById(R.id.userImage);
        userImage_sidelist = findViewById(R.id.userImage_sidelist);
        userName_sidelist = findViewById(R.id.userName_sidelist);
        mobileNumber = findViewById(R.id.mobileNumber);

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // START is the left edge in left-to-right layouts and the right edge in
                // right-to-left ones.
                drawer.openDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.kyc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each drawer entry closes the drawer before starting its screen, so the drawer is
                // not left open when the user returns to this activity.
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, VerifyActivity.class));
            }
        });

        findViewById(R.id.wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, WalletActivity.class));
            }
        });

        findViewById(R.id.addCashTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, AddCashActivity.class));
            }
        });

        findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, InviteFriendsActivity.class));
            }
        });

        findViewById(R.id.editProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
            }
        });

        findViewById(R.id.seriesLeaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, SeriesLeaderboardActivity.class));
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                startActivity(new Intent(ProfileActivity.this, SettingsActivity.class));
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                // Logout handling is left to CommonFunctions.Logout_options.
                CommonFunctions.Logout_options(ProfileActivity.this);
            }
        });

        TextView version = findViewById(R.id.version);
        // getPackageInfo throws the checked NameNotFoundException, so the lookup of this app's own
        // package has to be wrapped; the exception is rethrown unchecked and onCreate stops there.
        try {
            version.setText("Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Bottom-bar items start their screens without finishing this activity.
        findViewById(R.id.homeLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, HomeActivity.class));
            }
        });
        findViewById(R.id.myMatchesLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MyMatchesActivity.class));
            }
        });
        findViewById(R.id.moreLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MoreActivity.class));
            }
        });

        ImageView profileIcon = findViewById(R.id.profileIcon);
        TextView profileText = findViewById(R.id.profileText);
        // Tinting the profile tab with colorPrimary marks it as the current screen in the bottom
        // bar.
        profileIcon.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
        profileText.setTextColor(getColor(R.color.colorPrimary));

    }

    /**
     * Reloads everything from the session on each resume rather than once in onCreate, so values
     * saved on another screen appear as soon as this one is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Images load only when a URL is stored; with an empty URL the three views keep whatever
        // the layout gives them, and Picasso shows default_user while each load is in progress.
        if (!session.getUserImage().equals("")) {
            Picasso.get().load(session.getUserImage()).placeholder(R.drawable.default_user).into(userImage);
            Picasso.get().load(session.getUserImage()).placeholder(R.drawable.default_user).into(userImage_profile);
            Picasso.get().load(session.getUserImage()).placeholder(R.drawable.default_user).into(userImage_sidelist);
        }
        // The drawer header shows the team name, not the user name, above the mobile number.
        userName_sidelist.setText(session.getTeamName());
        mobileNumber.setText(session.getMobileNumber());
        teamName.setText(session.getTeamName());
        userName.setText(session.getUserName());
        email.setText(session.getEmailAddress());
        mobile.setText(session.getMobileNumber());
        dob.setText(session.getDOB());
        state.setText(session.getState());
        pincode.setText(session.getPinCode());
        gender.setText(session.getGender());

        // Checks the text now in each view rather than the session value; TextView turns a null
        // text into an empty one, so a null or empty pincode both end up shown as "-".
        if (teamName.getText().toString().equals("")) {
            teamName.setText("-");
        }
        if (userName.getText().toString().equals("")) {
            userName.setText("-");
        }
        if (email.getText().toString().equals("")) {
            email.setText("-");
        }
        if (mobile.getText().toString().equals("")) {
            mobile.setText("-");
        }
        if (dob.getText().toString().equals("")) {
            dob.setText("-");
        }
        if (state.getText().toString().equals("")) {
            state.setText("-");
        }
        if (pincode.getText().toString().equals("")) {
            pincode.setText("-");
        }
        if (gender.getText().toString().equals("")) {
            gender.setText("-");
        }
    }
}
