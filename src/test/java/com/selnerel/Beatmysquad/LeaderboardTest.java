/*
 * Drives the contest leaderboard through Robolectric against the fake server from ScreenTest. One
 * test switches the signed-in user's joined team in an upcoming contest, and the other checks
 * which team previews open before and during a live match. Both tests reach the board through
 * upcomingLeaderboard, which keeps the contest screen's controller in a field so the first test
 * can restart that screen and later destroy it. Server state is changed from outside the app with
 * call, and the base URL is pointed at an answering socket to test a stalled server.
 */
package com.selnerel.Beatmysquad;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.Activity.ChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Activity.ChallengesActivity;
import com.selnerel.Beatmysquad.Activity.ChooseTeamActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.LiveChallengeActivity;
import com.selnerel.Beatmysquad.Activity.LiveChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Activity.MyMatchesActivity;
import com.selnerel.Beatmysquad.Activity.PreviewActivity;
import com.selnerel.Beatmysquad.Utils.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LeaderboardTest extends ScreenTest {
    /** The contest details screen that {@link #upcomingLeaderboard} opened. */
    private ActivityController<ChallengeDetailsActivity> details;

    @Test
    public void switchesTheTeamOfAJoinedUpcomingContest() throws Exception {
        // Creates a second team on the server, as if from another device, so the choose-team list
        // has a team that is not yet in the contest; its teamnumber is used later to check that
        // the board shows the switched team.
        JSONObject newTeam = call("9876543210", "createteam", "matchkey=eng-nz-odi-1&players=1031,1026,1037,1023,1033,1036,1044,1032,1025,1041,1038"
                + "&captain=1026&vicecaptain=1023").getJSONObject("data");
        RecyclerView board = upcomingLeaderboard(home("9876543210"));
        // Row 1 belongs to another user and hides the switch button; only row 0, the user's own
        // entry, offers it.
        assertEquals(View.GONE, row(board, 1).findViewById(R.id.switchTeam).getVisibility());
        View mine = row(board, 0).findViewById(R.id.switchTeam);
        assertEquals(View.VISIBLE, mine.getVisibility());
        mine.performClick();

        ChooseTeamActivity choose = next((Activity) board.getContext(), ChooseTeamActivity.class);
        RecyclerView teams = choose.findViewById(R.id.teamList);
        // The first team is already in the contest, so choosing it shows a toast and leaves Join
        // disabled.
        row(teams, 0).performClick();
        assertEquals("This team has already joined the contest", ShadowToast.getTextOfLatestToast());
        assertTrue(!choose.findViewById(R.id.btnJoin).isEnabled());
        row(teams, 1).performClick();
        choose.findViewById(R.id.btnJoin).performClick();
        // The choose screen finishing is the sign that the switch was accepted; only after that
        // does cycling the contest screen through restart make it load the board again.
        waitFor(choose::isFinishing);
        details.pause().stop().restart().start().resume();
        // The reload shows a loading dialog, and waiting for it to close makes sure the adapter
        // holds the new rows before they are counted.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // There are still two entries, so the switch replaced the team instead of adding one.
        assertEquals(2, board.getAdapter().getItemCount());
        assertEquals("T" + newTeam.getInt("teamnumber"), ((TextView) row(board, 0).findViewById(R.id.teamNumber)).getText().toString());

        // Closing the screen ends its request queue's threads.
        details.pause().stop().destroy();
        // waitForQueueStop reads the screen's requestQueue field by reflection and waits until its
        // dispatcher threads have ended.
        waitForQueueStop(details.get());
    }

    @Test
    public void viewsOwnTeamsBeforeTheMatchAndAnyTeamWhenLive() throws Exception {
        HomeActivity home = home("9876543210");
        RecyclerView board = upcomingLeaderboard(home);
        Activity details = (Activity) board.getContext();
        // Before the match is live, tapping another user's row shows a message instead of opening
        // a preview.
        row(board, 1).performClick();
        waitFor(() -> texts(details).contains("You can view other user team only after the match is live"));
        row(board, 0).performClick();
        PreviewActivity own = next(details, PreviewActivity.class);
        assertTrue(texts(own), texts(own).contains("Players 11/11") && texts(own).contains("E. Grant"));
        // A server that stalls ends in the retry prompt, not in an endless spinner.
        Constant.base_url = answering(null);
        row(board, 0).performClick();
        retryPrompt().dismiss();
        assertFalse(spinning());
        // Points the app back at the fake server so the My Matches steps below can load.
        Constant.base_url = server.baseUrl();

        home.findViewById(R.id.myMatchesLL).performClick();
        MyMatchesActivity matches = next(home, MyMatchesActivity.class);
        // Page 0 of My Matches is the first game; page 1 of that game's inner pager is its Live
        // list.
        Fragment cricket = page(matches.findViewById(R.id.viewPager), 0);
        Fragment live = page(cricket.getView().findViewById(R.id.viewPager), 1);
        row(live.getView().findViewById(R.id.matches), 0).performClick();
        LiveChallengeActivity match = next(matches, LiveChallengeActivity.class);
        row(page(match.findViewById(R.id.viewPager), 0).getView().findViewById(R.id.challenges), 0).performClick();
        // started returns the controller so the screen can be paused and resumed below.
        ActivityController<LiveChallengeDetailsActivity> opened = started(match, LiveChallengeDetailsActivity.class);
        LiveChallengeDetailsActivity contest = opened.get();
        RecyclerView liveBoard = page(contest.findViewById(R.id.viewPager), 1).getView().findViewById(R.id.leaderboardRV);
        // Coming back to the screen reloads the board from its first page instead of adding it again.
        waitFor(() -> liveBoard.getAdapter() != null);
        // Counts the rows after the first load; pausing and resuming must give the same count,
        // which shows the board was reloaded rather than appended.
        int teams = liveBoard.getAdapter().getItemCount();
        opened.pause().resume();
        waitFor(() -> !spinning());
        assertEquals(teams, liveBoard.getAdapter().getItemCount());
        View top = row(liveBoard, 0);
        assertEquals("KabirKings", ((TextView) top.findViewById(R.id.teamName)).getText().toString());
        // Once the match is live, another user's row opens its preview, unlike on the upcoming
        // board.
        top.performClick();
        PreviewActivity other = next(contest, PreviewActivity.class);
        assertTrue(texts(other), texts(other).contains("A. Patel") && texts(other).contains("92.0 Pts"));
    }

    /** England v New Zealand -> My Contests -> the joined Mega Contest -> its Leaderboard tab (own row first). */
    private RecyclerView upcomingLeaderboard(HomeActivity home) {
        row(page(home.findViewById(R.id.viewPager), 0).getView().findViewById(R.id.matches), 1).performClick();
        ChallengesActivity challenges = next(home, ChallengesActivity.class);
        row(page(challenges.findViewById(R.id.viewPager), 1).getView().findViewById(R.id.challenges), 0).performClick();
        // Stored in the field so the team-switch test can restart and then destroy this screen.
        details = started(challenges, ChallengeDetailsActivity.class);
        RecyclerView board = page(details.get().findViewById(R.id.viewPager), 1).getView().findViewById(R.id.leaderboardRV);
        // Waits for both entries, the user's own team and one other, so callers can read rows 0
        // and 1.
        waitFor(() -> board.getAdapter() != null && board.getAdapter().getItemCount() == 2);
        return board;
    }
}
