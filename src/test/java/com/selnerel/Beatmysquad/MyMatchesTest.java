/*
 * Tests the My Matches screen, whose outer pager holds one page per game and, inside each page, a
 * pager with Upcoming, Live and Completed lists that the tab helper reaches. One test checks how
 * the fixture matches are split across these lists; another leaves the screen while a delayed
 * reply is still pending and checks that its fragment's request queue stops. The third test opens
 * a completed match and reads its contests, leaderboard, teams, player stats and scorecard tabs.
 * myMatches signs in the fixture user and opens the screen from the bottom bar.
 */
package com.selnerel.Beatmysquad;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.LiveChallengeActivity;
import com.selnerel.Beatmysquad.Activity.LiveChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Activity.MyMatchesActivity;
import com.selnerel.Beatmysquad.Utils.Constant;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyMatchesTest extends ScreenTest {

    @Test
    public void splitsJoinedMatchesPerGameIntoUpcomingLiveAndCompleted() {
        MyMatchesActivity matches = myMatches();
        ViewPager games = matches.findViewById(R.id.viewPager);
        assertEquals("Cricket", games.getAdapter().getPageTitle(0).toString());
        // The home side expected in each cricket list; every list holds one match against NZ.
        String[] cricket = {"ENG", "AUS", "IND"};
        // The upcoming list has no status word, and an empty string is contained in any text, so
        // tab 0 is checked on the teams only.
        String[] status = {"", "live", "completed"};
        for (int tab = 0; tab < 3; tab++) {
            View rows = tab(matches, 0, tab);
            assertEquals(1, ((RecyclerView) rows.findViewById(R.id.matches)).getAdapter().getItemCount());
            String match = texts(row(rows.findViewById(R.id.matches), 0));
            assertTrue(match, match.contains(cricket[tab]) && match.contains("NZ") && match.contains(status[tab]));
        }
        // The second game has no upcoming match, so its Upcoming page shows the empty-state
        // layout.
        assertEquals(View.VISIBLE, tab(matches, 1, 0).findViewById(R.id.noContestLL).getVisibility());
        for (int tab = 1; tab < 3; tab++) {
            View list = row(tab(matches, 1, tab).findViewById(R.id.matches), 0);
            assertTrue(texts(list), texts(list).contains("EPC") && texts(list).contains(status[tab]));
        }
    }

    @Test
    public void leftBeforeItsRepliesTheScreenEndsQuietlyAndStopsItsQueues() throws Exception {
        HomeActivity home = home("9876543210");
        // A successful reply with no data; answering sends it only after one second, so the screen
        // is destroyed before any reply arrives.
        String none = "{\"success\":true,\"data\":[]}";
        Constant.base_url = answering("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + none.length()
                + "\r\nConnection: close\r\n\r\n" + none);
        home.findViewById(R.id.myMatchesLL).performClick();
        ActivityController<MyMatchesActivity> matches = started(home, MyMatchesActivity.class);
        // The game fragment is captured before the screen is destroyed so that its queue can still
        // be inspected afterwards.
        Fragment cricket = matches.get().getSupportFragmentManager().getFragments().get(0);
        matches.pause().stop().destroy();
        // Waits for any spinner to close; a destroyed screen must not be left with a dialog
        // showing.
        waitFor(() -> !spinning());
        waitForQueueStop(cricket);
    }

    @Test
    public void showsContestsLeaderboardTeamsStatsAndScorecardOfACompletedMatch() {
        MyMatchesActivity matches = myMatches();
        row(tab(matches, 0, 2).findViewById(R.id.matches), 0).performClick();
        LiveChallengeActivity match = next(matches, LiveChallengeActivity.class);
        assertEquals("completed", ((TextView) match.findViewById(R.id.timeLeft)).getText().toString());
        ViewPager tabs = match.findViewById(R.id.viewPager);

        RecyclerView contests = page(tabs, 0).getView().findViewById(R.id.challenges);
        String mine = texts(row(contests, 0));
        assertEquals(3, contests.getAdapter().getItemCount());
        // Row 0 is the user's own winning contest: team T2, rank #1 and its prize.
        assertTrue(mine, mine.contains("RahulXI - T2") && mine.contains("605.25 Points") && mine.contains("#1") && mine.contains("Won ₹400.0"));
        // A contest with no winnings hides the prize view.
        assertEquals(View.GONE, row(contests, 1).findViewById(R.id.winAmount).getVisibility());
        row(contests, 0).performClick();
        LiveChallengeDetailsActivity contest = next(match, LiveChallengeDetailsActivity.class);
        RecyclerView board = page(contest.findViewById(R.id.viewPager), 1).getView().findViewById(R.id.leaderboardRV);
        String top = texts(row(board, 0));
        // The board's row count and the "All Teams - 6" header must agree.
        assertEquals(6, board.getAdapter().getItemCount());
        assertTrue(texts(contest).contains("All Teams - 6"));
        assertTrue(top, top.contains("RahulXI") && top.contains("T2") && top.contains("605.25 Pts") && top.contains("Won ₹400.0"));

        String teams = texts(row(page(tabs, 1).getView().findViewById(R.id.teams), 1));
        assertTrue(teams, teams.contains("Team 2") && teams.contains("605.25 Points"));
        String stats = texts(row(page(tabs, 2).getView().findViewById(R.id.stats), 0));
        assertTrue(stats, stats.contains("N. Kapoor") && stats.contains("Selected by 66.67%") && stats.contains("96.5 Pts"));

        ExpandableListView scorecard = page(tabs, 3).getView().findViewById(R.id.listScorecard);
        // The scorecard sets its adapter only after its own request returns, so this waits before
        // reading it.
        waitFor(() -> scorecard.getExpandableListAdapter() != null);
        ExpandableListAdapter innings = scorecard.getExpandableListAdapter();
        assertEquals(2, innings.getGroupCount());
        assertTrue(texts(innings.getGroupView(0, false, null, scorecard)).contains("India Innings\n178/6 (20)"));
        View child = innings.getChildView(0, 0, true, null, scorecard);
        // An unattached child view has no size until it is given one; this measures it at an exact
        // 1080 width and unspecified height, then lays it out at the measured height, as the list
        // would.
        child.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        child.layout(0, 0, 1080, child.getMeasuredHeight());
        assertTrue(texts(child), texts(child).contains("J. Patel") && texts(child).contains("178 - 6"));
    }

    /** Rahul signed in on HomeActivity, then My Matches from the bottom bar. */
    private MyMatchesActivity myMatches() {
        HomeActivity home = home("9876543210");
        home.findViewById(R.id.myMatchesLL).performClick();
        return next(home, MyMatchesActivity.class);
    }

    /** The Upcoming (0), Live (1) or Completed (2) list of a game's page. */
    private static View tab(MyMatchesActivity matches, int game, int tab) {
        // The game fragment sets its inner pager's adapter only after loading, so this waits for
        // it before choosing a list.
        Fragment sport = page(matches.findViewById(R.id.viewPager), game);
        waitFor(() -> ((ViewPager) sport.getView().findViewById(R.id.viewPager)).getAdapter() != null);
        return page(sport.getView().findViewById(R.id.viewPager), tab).getView();
    }
}
