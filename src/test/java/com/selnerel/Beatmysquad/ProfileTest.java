/*
 * Tests the profile screens for signed-in fixture users, opened from HomeActivity's bottom bar
 * through profileOf. One test checks that stored profile fields are shown and that blank ones
 * appear as a dash. The other edits the profile: it sends a picked photo back as an activity
 * result, then checks the upload on the server by downloading it, goes through validation on save,
 * and checks the server and session after the edit.
 */
package com.selnerel.Beatmysquad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.selnerel.Beatmysquad.Activity.EditProfileActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.ProfileActivity;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends ScreenTest {

    /** Signs the user in and opens the profile from HomeActivity's bottom bar once userinfo is stored. */
    private ActivityController<ProfileActivity> profileOf(String mobile) {
        HomeActivity home = home(mobile);
        home.findViewById(R.id.profileLL).performClick();
        return started(home, ProfileActivity.class);
    }

    /**
     * Reads the current text of the view with this id, assuming it is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredProfileWithDashesForBlanks() {
        ProfileActivity profile = profileOf("9123456780").get();
        assertEquals("PriyaStrikers", text(profile, R.id.teamName));
        assertEquals("Priya Nair", text(profile, R.id.userName));
        assertEquals("9123456780", text(profile, R.id.mobile));
        assertEquals("female", text(profile, R.id.gender));
        // This fixture user has no email, date of birth, state or pincode, so each one shows "-".
        for (int id : new int[]{R.id.email, R.id.dob, R.id.state, R.id.pincode}) {
            assertEquals("-", text(profile, id));
        }
    }

    @Test
    public void editsTheNameAndUploadsAPhoto() throws Exception {
        // Marks the email as verified on the server first, so that changing the email later can be
        // shown to clear the flag.
        server.state().user("9876543210").email_verify = 1;
        ActivityController<ProfileActivity> profile = profileOf("9876543210");
        profile.get().findViewById(R.id.btnEditProfile).performClick();
        EditProfileActivity edit = next(profile.get(), EditProfileActivity.class);
        EditText name = edit.findViewById(R.id.name);
        assertEquals("Rahul Verma", name.getText().toString());

        edit.findViewById(R.id.userImage).performClick();
        // Tapping the image starts a GET_CONTENT picker for a result instead of uploading anything
        // yet.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] bytes = {1, 2, 3, 4, 5};
        File photo = new File(edit.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), bytes);
        // Returns a file Uri as the picker's result; the screen uploads that file's five bytes.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> texts(edit).contains("Profile image updated"));
        String image = server.state().user("9876543210").image;
        assertEquals(image, new UserSessionManager(edit).getUserImage());
        // Downloads the image URL stored on the server and compares it byte for byte with the
        // picked file.
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        name.setText("Rahul Sharma");
        EditText team = edit.findViewById(R.id.team);
        // A team name of only a space is rejected with a message, and the screen stays open.
        team.setText(" ");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> texts(edit).contains("Please enter a team name"));
        team.setText("RahulXI");
        ((EditText) edit.findViewById(R.id.email)).setText("rahul@example.org");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Rahul Sharma", server.state().user("9876543210").name);
        // Saving a different email clears the verified flag in the local session.
        assertFalse(new UserSessionManager(edit).getEmailVerified());
        // Pausing and resuming the profile makes it show the saved name.
        profile.pause().resume();
        assertEquals("Rahul Sharma", text(profile.get(), R.id.userName));
    }
}
