/*
 * Tests the screens reached from the More menu: invite, series leaderboard, notifications, help
 * desk and settings. Each test signs in the user whose mobile number is RAHUL, then opens the
 * screen from HomeActivity or by launching MoreActivity directly, and checks what it shows with
 * texts against the fake server from ScreenTest. List contents are read through rows, which lays a
 * RecyclerView out before reading it. Outgoing screens and shares are checked as the intents the
 * shadow activity records, not by launching them.
 */
package com.selnerel.Beatmysquad;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Activity.EditProfileActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.InviteFriendsActivity;
import com.selnerel.Beatmysquad.Activity.MoreActivity;
import com.selnerel.Beatmysquad.Activity.NotificationActivity;
import com.selnerel.Beatmysquad.Activity.SeriesLeaderboardActivity;
import com.selnerel.Beatmysquad.Activity.SettingsActivity;
import com.selnerel.Beatmysquad.Activity.VerifyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends ScreenTest {
    /**
     * Mobile number of the fixture user that every test here signs in as.
     */
    static final String RAHUL = "9876543210";

    /**
     * Under Robolectric nothing draws, so the list binds no rows until it is measured and laid out
     * in a 1080x1920 frame; texts then reads one line per visible TextView of the bound rows, or
     * returns an empty string when there are none.
     */
    private static String rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return texts(list);
    }

    @Test
    public void copiesTheReferCodeAndSharesTheReferText() {
        HomeActivity home = home(RAHUL);
        home.findViewById(R.id.invite).performClick();
        InviteFriendsActivity invite = next(home, InviteFriendsActivity.class);
        TextView code = invite.findViewById(R.id.referCode);
        assertEquals("BMSRAHUL1", code.getText().toString());

        code.performClick();
        // Tapping the code must put the same text on the system clipboard as its first clip item.
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BMSRAHUL1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.shareCode).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, so the inner intent is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me on Beat My Squad and get a bonus on sign-up. Use my code BMSRAHUL1 when you register.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ranksTheTeamsOfThePickedSeriesPageByPage() {
        // signIn only stores the session, which lets MoreActivity be launched directly without
        // going through HomeActivity.
        signIn(RAHUL);
        MoreActivity more = launch(MoreActivity.class);
        more.findViewById(R.id.seriesLeaderboard).performClick();
        SeriesLeaderboardActivity board = next(more, SeriesLeaderboardActivity.class);
        Spinner series = board.findViewById(R.id.seriesSpinner);
        RecyclerView list = board.findViewById(R.id.leaderboardRV);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A Spinner shows only its selected item, so texts returns a single series name here.
        assertEquals("T20 Champions Cup\n", texts(series));
        // Each row gives three lines (team, points, rank), and the ranks follow the points in
        // descending order: 1235.75, 1137.5, 1118.25, 806.0.
        assertEquals("RahulXI\n1235.75 Pts\n#1\nKabirKings\n1137.5 Pts\n#2\nMeeraMavericks\n1118.25 Pts\n#3\n"
                + "PriyaStrikers\n806.0 Pts\n#4\n", rows(list));
        // The layout above reached the list's end, which asks for the next page; it is empty.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waiting for the dialog to close makes sure the empty next-page reply has arrived, so the
        // count stays at 4 rather than being checked mid-load.
        waitFor(() -> !progress.isShowing());
        assertEquals(4, list.getAdapter().getItemCount());

        // Picking the second series starts a new load; that series has no teams, so the no-data
        // layout appears and rows finds nothing.
        series.setSelection(1);
        waitFor(() -> !progress.isShowing() && board.findViewById(R.id.noDataLL).getVisibility() == View.VISIBLE);
        assertEquals("", rows(list));
    }

    @Test
    public void listsTheNotifications() {
        HomeActivity home = home(RAHUL);
        home.findViewById(R.id.notification).performClick();
        NotificationActivity notes = next(home, NotificationActivity.class);
        RecyclerView list = notes.findViewById(R.id.notifications);
        waitFor(() -> list.getAdapter() != null);
        String shown = rows(list);
        assertTrue(shown, shown.contains("Welcome to Beat My Squad\nBuild your team and join a contest."));
        assertTrue(shown, shown.contains("New series\nT20 Champions Cup contests are open."));
        // Checks that "New series" comes before the welcome note in the list, not only that both
        // are present.
        assertTrue(shown, shown.indexOf("New series") < shown.indexOf("Welcome to Beat My Squad"));
        assertEquals(View.GONE, notes.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void showsSupportContactsAndSendsAHelpDeskMessage() {
        HomeActivity home = home(RAHUL);
        home.findViewById(R.id.moreLL).performClick();
        MoreActivity more = next(home, MoreActivity.class);
        assertTrue(texts(more).contains("Mobile : +91 90000 00000\nEmail : support@beatmysquad.invalid"));

        EditText subject = more.findViewById(R.id.subject), message = more.findViewById(R.id.message);
        subject.setText("Withdrawal");
        // A message of spaces counts as empty: the field gets an error and no dialog is showing,
        // so the request is not sent.
        message.setText("   ");
        more.findViewById(R.id.btnSend).performClick();
        assertEquals("Please enter your message", String.valueOf(message.getError()));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        message.setText("My withdrawal is pending");
        more.findViewById(R.id.btnSend).performClick();
        // After a successful send, the screen shows the thanks text and both fields are cleared.
        waitFor(() -> texts(more).contains("Thank you, our support team will get back to you soon"));
        assertEquals("", message.getText().toString());
        assertEquals("", subject.getText().toString());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        signIn(RAHUL);
        MoreActivity more = launch(MoreActivity.class);
        more.findViewById(R.id.settings).performClick();
        SettingsActivity settings = next(more, SettingsActivity.class);
        assertEquals("Version : 1.2", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        settings.findViewById(R.id.editProfile).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // started by its own click.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.verifyAccount).performClick();
        assertEquals(VerifyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
