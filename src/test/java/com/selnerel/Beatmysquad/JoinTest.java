/*
 * Robolectric tests of joining public contests and making private ones. open signs a user in, taps
 * the India v Australia match on the home screen, and keeps the contests activity and its list in
 * fields that join and the tests then use. confirmDialog waits for the fee dialog, and team saves
 * teams through the server. Results are checked in the test server's state: the joined count per
 * contest id and the user's cash and bonus balances.
 */
package com.selnerel.Beatmysquad;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Activity.ChallengesActivity;
import com.selnerel.Beatmysquad.Activity.ChooseTeamActivity;
import com.selnerel.Beatmysquad.Activity.CreateTeamActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.MakeContestActivity;
import com.selnerel.Beatmysquad.Activity.WalletActivity;
import com.selnerel.Beatmysquad.Fragment.ChallengesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fantasyserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinTest extends ScreenTest {
    /**
     * Both are set by open, which every test calls, directly or through makeContest, before using
     * them.
     */
    ChallengesActivity challenges;
    RecyclerView contests;

    /** Signs the user in and opens IND vs AUS from Home, waiting for its contests. */
    void open(String mobile) {
        signIn(mobile);
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> texts(home).contains("AUS"));
        row(home.findViewById(R.id.matches), "AUS").performClick();
        challenges = next(home, ChallengesActivity.class);
        // Keeps the list of the ChallengesFragment page and passes over any other fragment of the
        // activity.
        for (Fragment f : challenges.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChallengesFragment) {
                contests = f.getView().findViewById(R.id.challenges);
            }
        }
        waitFor(() -> contests.getAdapter() != null);
    }

    /**
     * Same fixed layout as in the other screen tests: rows are searched only after the list is
     * laid out at 1080 by 1920, and the first row containing the text wins.
     */
    static View row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Taps the entry fee of the (only) contest of the category. */
    void join(String category) {
        // The category row holds a nested contests list, and its first row with a rupee sign is
        // the contest that gets tapped.
        row(row(contests, category).findViewById(R.id.contests), "₹").findViewById(R.id.entryFee).performClick();
    }

    static Dialog confirmDialog() {
        // Checking for the toPay view means only the fee dialog ends the wait, not some other
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.toPay) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Saves a team for the user through the server, as if built on another device. */
    void team(String mobile, String captain) throws Exception {
        // The same eleven players every time. Only the captain varies, and 1001 is always
        // vice-captain.
        assertTrue(call(mobile, "createteam", "matchkey=ind-aus-t20-1&players=1002,1006,1014,1003,1009,1001,1019,1013,1005,1022,1010"
                + "&vicecaptain=1001&captain=" + captain).getBoolean("success"));
    }

    @Test
    public void joinsWithTheOneFreeTeamAfterConfirmingTheFee() {
        open("9876543210");
        join("Mega Contest");
        Dialog dialog = confirmDialog();
        // toPay is the fee less the bonus part: 25 − 2.5 = 22.5. The server state then shows the
        // cash and bonus balances after the join.
        assertEquals("₹ 25", shown(dialog, R.id.entryFee));
        assertEquals("₹ 2.5", shown(dialog, R.id.cashBonus));
        assertEquals("₹ 22.5", shown(dialog, R.id.toPay));
        dialog.findViewById(R.id.btnJoinContest).performClick();
        waitFor(() -> server.state().joinedCount("1") == 1);
        State.User user = server.state().user("9876543210");
        assertEquals(477.5, user.balance, 0.001);
        assertEquals(97.5, user.bonus, 0.001);
    }

    @Test
    public void withoutAFreeTeamCreatesOneAndWithTooLittleBalanceOpensTheWallet() throws Exception {
        open("9123456780");
        join("Mega Contest");
        // A user with no free team is sent to build one, and the intent carries the contest's id,
        // 1.
        waitFor(() -> shadowOf(challenges).peekNextStartedActivity() != null);
        Intent create = shadowOf(challenges).getNextStartedActivity();
        assertEquals(CreateTeamActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("1", create.getStringExtra("challenge_id"));

        team("9123456780", "1002");
        join("Mega Contest");
        Dialog dialog = confirmDialog();
        assertEquals("₹ 22.5", shown(dialog, R.id.toPay));
        dialog.findViewById(R.id.btnJoinContest).performClick();
        // The balance of 20 is below the 22.5 to pay, so the wallet opens, nothing is joined and
        // the balance stays at 20.
        assertEquals(WalletActivity.class.getName(), shadowOf(challenges).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.state().joinedCount("1"));
        assertEquals(20, server.state().user("9123456780").balance, 0.001);

        // A balance of exactly the amount to pay is enough.
        server.state().user("9123456780").balance = 22.5;
        join("Mega Contest");
        confirmDialog().findViewById(R.id.btnJoinContest).performClick();
        waitFor(() -> server.state().joinedCount("1") == 1);
        // Paying 22.5 from a balance of exactly 22.5 leaves 0.
        assertEquals(0, server.state().user("9123456780").balance, 0.001);
    }

    @Test
    public void severalFreeTeamsAreChosenUpToTheEntryLimit() throws Exception {
        // A team saved before opening gives the user a second free team, Team 2.
        team("9876543210", "1002");
        open("9876543210");
        join("Small Leagues");
        ChooseTeamActivity choose = next(challenges, ChooseTeamActivity.class);
        // Small Leagues, contest id 3, takes one team, so picking a second one is refused with a
        // toast.
        assertTrue(texts(choose).contains("You can join with up to 1 team"));
        RecyclerView teams = choose.findViewById(R.id.teamList);
        row(teams, "Team 1").performClick();
        row(teams, "Team 2").performClick();
        assertEquals("You can join with only 1 team", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.btnJoin).performClick();
        Dialog dialog = confirmDialog();
        // This dialog shows the amount with one decimal, ₹ 38.0, unlike ₹ 22.5 and ₹ 25 elsewhere.
        // The balance afterwards is 462.
        assertEquals("₹ 38.0", shown(dialog, R.id.toPay));
        dialog.findViewById(R.id.btnJoinContest).performClick();
        waitFor(choose::isFinishing);
        assertEquals(1, server.state().joinedCount("3"));
        assertEquals(462, server.state().user("9876543210").balance, 0.001);
    }

    MakeContestActivity makeContest() {
        open("9876543210");
        // The create-contest button is outside the fragment's list, so it is looked up from the
        // window's root view.
        contests.getRootView().findViewById(R.id.btnCreateContest).performClick();
        return next(challenges, MakeContestActivity.class);
    }

    @Test
    public void createsAPrivateContestJoinsItAndSharesTheCode() {
        MakeContestActivity make = makeContest();
        ((EditText) make.findViewById(R.id.contestName)).setText("Office League");
        ((EditText) make.findViewById(R.id.winningAmount)).setText("1000");
        ((EditText) make.findViewById(R.id.contestSize)).setText("10");
        // For a prize of 1000 over 10 spots, the screen shows a fee of 115.00 before anything is
        // sent.
        assertEquals("₹115.00", ((TextView) make.findViewById(R.id.entryFee)).getText().toString());
        make.findViewById(R.id.btnCreateContest).performClick();
        Dialog dialog = confirmDialog();
        assertEquals("₹ 115", shown(dialog, R.id.entryFee));
        dialog.findViewById(R.id.btnJoinContest).performClick();
        waitFor(make::isFinishing);

        // The new private contest is expected under id 5001, with the entered name and size and
        // the maker already joined.
        State.Contest contest = server.state().contest("5001");
        assertEquals("Office League", contest.name);
        assertEquals(10, contest.maximum_user);
        assertEquals(1, server.state().joinedCount("5001"));
        // The cash balance afterwards is 385, and the share text carries the contest's refercode.
        assertEquals(385, server.state().user("9876543210").balance, 0.001);
        Intent chooser = shadowOf(make).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(contest.refercode));
    }

    @Test
    public void refusesAContestSizeOrWinningAmountOutOfRange() {
        MakeContestActivity make = makeContest();
        EditText name = make.findViewById(R.id.contestName), amount = make.findViewById(R.id.winningAmount),
                size = make.findViewById(R.id.contestSize);
        name.setText("Office League");
        // Amount 10001 and size 1 are both refused, while the test above shows that 1000 and 10
        // pass.
        amount.setText("10001");
        size.setText("1");
        make.findViewById(R.id.btnCreateContest).performClick();
        assertEquals("Please enter valid winning amount", amount.getError().toString());
        assertEquals("Please enter valid contest size", size.getError().toString());

        // 123456789012 is beyond the int range, and size 101 is one more than 100.
        amount.setText("123456789012");
        size.setText("101");
        make.findViewById(R.id.btnCreateContest).performClick();
        assertEquals("Please enter valid winning amount", amount.getError().toString());
        assertEquals("Please enter valid contest size", size.getError().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
