/*
 * Robolectric tests of joining private contests by typed code, by link, and by sharing an invite.
 * Each test first has another user create a private contest through the server, using
 * privateContest, then drives the app from the home screen. openMatch and confirmJoin hold the
 * steps the join flows share, and the join dialog is expected to show the ₹20 fee set when the
 * contest was made.
 */
package com.selnerel.Beatmysquad;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnerel.Beatmysquad.Activity.ChallengesActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.JoinByCodeActivity;
import com.selnerel.Beatmysquad.Utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteTest extends ScreenTest {

    @Test
    public void joinsAPrivateContestByTypedCode() throws Exception {
        JSONObject contest = privateContest("ind-aus-t20-1");
        String code = contest.getString("refercode");
        ChallengesActivity challenges = openMatch(home("9876543210"), 0);
        // The first page of the contests pager holds the join-by-code button.
        page(challenges.findViewById(R.id.viewPager), 0).getView().findViewById(R.id.btnJoinContest).performClick();
        JoinByCodeActivity join = next(challenges, JoinByCodeActivity.class);
        EditText field = join.findViewById(R.id.contestCode);

        // A two-letter code fails the screen's own check at once, so the error is read without
        // waiting.
        field.setText("AB");
        join.findViewById(R.id.btnJoinContest).performClick();
        assertEquals("Please enter valid contest code", String.valueOf(field.getError()));
        // A six-letter code passes that check, so the refusal has to come back from the server,
        // which is why the test waits.
        field.setText("ZZZZZZ");
        join.findViewById(R.id.btnJoinContest).performClick();
        waitFor(() -> texts(join).contains("Invalid contest code"));

        field.setText(code);
        join.findViewById(R.id.btnJoinContest).performClick();
        confirmJoin();
        waitFor(() -> server.state().joinedCount(contest.optString("challengeid")) == 1);
        // After joining, the screen finishes and leaves a chooser whose wrapped share text carries
        // the code.
        waitFor(join::isFinishing);
        Intent share = shadowOf(join).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void aJoinLinkOpensTheCodeScreenWithItsMatch() throws Exception {
        String code = privateContest("eng-nz-odi-1").getString("refercode");
        Uri link = Uri.parse("https://beatmysquad.invalid/joincontest/" + code);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest's filters must send a link with a code to exactly one activity, and send
        // links whose code part is missing or empty to none.
        assertEquals(1, packages.queryIntentActivities(new Intent(Intent.ACTION_VIEW, link), 0).size());
        for (String codeless : new String[]{"/joincontest", "/joincontest/"}) {
            assertTrue(codeless, packages.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beatmysquad.invalid" + codeless)), 0).isEmpty());
        }
        // Handed over directly, a link without a code is ignored.
        assertNull(shadowOf(home("9876543210", Uri.parse("https://beatmysquad.invalid/joincontest"))).getNextStartedActivity());
        HomeActivity home = home("9876543210", link);
        JoinByCodeActivity join = next(home, JoinByCodeActivity.class);
        // The code from the link is filled in, and its match is loaded and shown.
        assertEquals(code, ((EditText) join.findViewById(R.id.contestCode)).getText().toString());
        waitFor(() -> "ENG".contentEquals(((TextView) join.findViewById(R.id.team1Name)).getText()));
        assertEquals("NZ", ((TextView) join.findViewById(R.id.team2Name)).getText().toString());
        join.findViewById(R.id.btnJoinContest).performClick();
        confirmJoin();
    }

    @Test
    public void sharesTheInviteOfAJoinedContest() throws Exception {
        ChallengesActivity challenges = openMatch(home("9876543210"), 1);
        Fragment mine = page(challenges.findViewById(R.id.viewPager), 1);
        // On the joined page, the first contest's fee button reads Invite instead of a fee.
        View invite = row(mine.getView().findViewById(R.id.challenges), 0).findViewById(R.id.entryFee);
        assertEquals("Invite", ((TextView) invite).getText().toString());
        invite.performClick();
        waitFor(() -> shadowOf(challenges).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(challenges).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The share text carries the invite link with the code, the user's team name and a team of
        // the match.
        assertTrue(text, text.contains("https://beatmysquad.invalid/joincontest/BMS1185") && text.contains("RahulXI")
                && text.contains("ENG") && text.contains("BMS1185"));

        // A reply that is not JSON, such as a network's sign-in page, offers the retry.
        Constant.base_url = answering("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 13\r\nConnection: close\r\n\r\n<html></html>");
        invite.performClick();
        retryPrompt();
        assertNull(shadowOf(challenges).getNextStartedActivity());
    }

    /** Taps the cricket match at the position (0 = India v Australia, 1 = England v New Zealand). */
    private ChallengesActivity openMatch(HomeActivity home, int position) {
        row(page(home.findViewById(R.id.viewPager), 0).getView().findViewById(R.id.matches), position).performClick();
        return next(home, ChallengesActivity.class);
    }

    /** KabirKings creates a private contest for the match; returns its challengeid and refercode. */
    private JSONObject privateContest(String matchkey) throws IOException, JSONException {
        // Made with room for three users, a prize of 50 and a fee of 20, which confirmJoin checks
        // as ₹ 20.
        return call("9000000001", "createprivatecontest", "matchkey=" + matchkey + "&name=Friends&maximum_user=3&win_amount=50&entryfee=20")
                .getJSONObject("data");
    }

    /** The usable-balance dialog of the join flow (one free team): confirms the join. */
    private static void confirmJoin() {
        // The wait also needs the toPay view, so any other dialog shown first does not end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.toPay) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("₹ 20", ((TextView) dialog.findViewById(R.id.entryFee)).getText().toString());
        dialog.findViewById(R.id.btnJoinContest).performClick();
    }
}
