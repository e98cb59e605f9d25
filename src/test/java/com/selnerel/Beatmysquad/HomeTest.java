/*
 * Robolectric tests of the home screen's game tabs, its per-game match pages, and signing out.
 * homeWith writes a token straight into UserSessionManager as a signed-in session and launches
 * HomeActivity, so a test can use tokens issued directly by the test server. signedIn reads the
 * same preferences back to see whether a logout or a refused token cleared them.
 */
package com.selnerel.Beatmysquad;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends ScreenTest {

    private HomeActivity homeWith(String token) {
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(token);
        return launch(HomeActivity.class);
    }

    private static boolean signedIn() {
        return new UserSessionManager(RuntimeEnvironment.getApplication()).checkUserLogin();
    }

    @Test
    public void showsGameTabsBannersAndUpcomingMatchesPerGame() {
        signIn("9876543210");
        HomeActivity home = launch(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Cricket", tabs.getTabAt(0).getText().toString());
        assertEquals("Football", tabs.getTabAt(1).getText().toString());

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // game_type "1" marks the cricket page, and the other page is football, checked by its
            // "RSU" text.
            boolean cricket = "1".equals(page.getArguments().getString("game_type"));
            RecyclerView matches = page.getView().findViewById(R.id.matches);
            waitFor(() -> matches.getAdapter() != null && texts(matches).contains(cricket ? "AUS" : "RSU"));
            // Upcoming only: cricket 101-103, football 201-202.
            assertEquals(cricket ? 3 : 2, matches.getAdapter().getItemCount());
            // Each game page has its own banner pager holding two banners.
            assertEquals(2, ((ViewPager) page.getView().findViewById(R.id.vpAdvertisments)).getAdapter().getCount());
        }
        // Exactly one fragment per tab.
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void logsOutOfThisDeviceThenAllDevicesAndRefusesEndedSessions() {
        // Three tokens for the same user, as if signed in on three devices.
        String first = server.state().newToken("9876543210");
        String second = server.state().newToken("9876543210");
        String third = server.state().newToken("9876543210");
        // The second token still reaching the drawer after this shows the positive button ended
        // only the first token. The third being refused after the negative button shows that
        // button ended every token of the user.
        logOut(first, AlertDialog.BUTTON_POSITIVE);
        assertRefused(first);
        logOut(second, AlertDialog.BUTTON_NEGATIVE);
        assertRefused(third);
    }

    /** Signs in with the token, waits for the drawer, logs out with the dialog's button. */
    private void logOut(String token, int button) {
        HomeActivity home = homeWith(token);
        // Waiting for the name in the drawer makes sure the screen has loaded before logging out.
        waitFor(() -> "RahulXI".contentEquals(((TextView) home.findViewById(R.id.userName_sidelist)).getText()));
        home.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        next(home, LoginActivity.class);
        assertFalse(signedIn());
    }

    /** A token the server no longer knows sends the user back to sign-in with the session cleared. */
    private void assertRefused(String token) {
        HomeActivity home = homeWith(token);
        next(home, LoginActivity.class);
        assertFalse(signedIn());
        waitFor(() -> "Your session has expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // The home screen closes itself and does not stay behind the sign-in screen.
        assertTrue(home.isFinishing());
    }
}
