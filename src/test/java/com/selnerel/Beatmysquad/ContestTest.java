/*
 * Robolectric screen tests for a match's contest screens, reached from the home list. Each test
 * signs in, opens the home screen, waits for the matches to load, then taps through to the
 * contests activity and checks its pages against the test server's data. The second test first
 * fills a contest with joined teams through server calls. The helpers row and page find views by
 * visible text and by fragment type.
 */
package com.selnerel.Beatmysquad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnerel.Beatmysquad.Activity.ChallengeDetailsActivity;
import com.selnerel.Beatmysquad.Activity.ChallengesActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Fragment.ChallengesFragment;
import com.selnerel.Beatmysquad.Fragment.JoinedChallengesFragment;
import com.selnerel.Beatmysquad.Fragment.LeaderboardUpcomingFragment;
import com.selnerel.Beatmysquad.Fragment.MyTeamsFragment;
import com.selnerel.Beatmysquad.Fragment.PriceCardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContestTest extends ScreenTest {
    /**
     * Eleven player ids used by every team these tests create. The captain and vice-captain are
     * picked from this list by position.
     */
    static final String PLAYERS = "1002,1006,1014,1003,1009,1001,1019,1013,1005,1022,1010";

    HomeActivity home() {
        signIn("9876543210");
        HomeActivity home = launch(HomeActivity.class);
        // Waits for the Australia match text, so the matches list has data before any row is
        // searched.
        waitFor(() -> texts(home).contains("AUS"));
        return home;
    }

    /** The first laid-out row of the list showing every one of the words. */
    static View row(RecyclerView list, String... words) {
        // measure(0, 0) passes an unspecified zero-size spec, and the fixed layout gives the list
        // a 1080 by 1920 area. RecyclerView creates its child rows during layout, so only rows
        // that fit in that height are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = texts(list.getChildAt(i));
            // A row matches only when its text contains every one of the words, in any order.
            if (Arrays.stream(words).allMatch(text::contains)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + Arrays.toString(words) + " in\n" + texts(list));
    }

    static View page(AppCompatActivity activity, Class<? extends Fragment> type) {
        // A ViewPager page that has not been created yet is not among these fragments, so asking
        // for it throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void launchedMatchOpensItsContestsJoinedContestsAndTeams() {
        HomeActivity home = home();
        RecyclerView matches = home.findViewById(R.id.matches);
        // The India v England match is listed but not open yet. Tapping it only shows a toast and
        // starts no activity.
        row(matches, "IND", "ENG").performClick();
        assertEquals("Contests for this match will open soon...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        row(matches, "ENG", "NZ").performClick();
        ActivityController<ChallengesActivity> opened = started(home, ChallengesActivity.class);
        ChallengesActivity challenges = opened.get();
        RecyclerView contests = page(challenges, ChallengesFragment.class).findViewById(R.id.challenges);
        waitFor(() -> contests.getAdapter() != null);
        // The contests page lists three categories, each checked by its name and the amounts
        // shown.
        row(contests, "Mega Contest", "Invite", "₹400");
        row(contests, "Small Leagues", "₹40", "Single Entry");
        row(contests, "Practice", "Net Practice");

        // The joined page is the pager's second page, so it exists while the first is shown. The
        // user has one contest there, entered with 6 teams.
        View joined = page(challenges, JoinedChallengesFragment.class);
        RecyclerView joinedList = joined.findViewById(R.id.challenges);
        waitFor(() -> joinedList.getAdapter() != null);
        assertEquals(1, joinedList.getAdapter().getItemCount());
        row(joinedList, "Invite", "₹400", "6 Entries");
        assertEquals(View.GONE, joined.findViewById(R.id.noContestLL).getVisibility());

        ((ViewPager) challenges.findViewById(R.id.viewPager)).setCurrentItem(2);
        // ViewPager by default keeps only the pages next to the current one, so the teams page at
        // index 2 exists only after moving to it.
        RecyclerView teams = page(challenges, MyTeamsFragment.class).findViewById(R.id.teams);
        waitFor(() -> teams.getAdapter() != null);
        assertEquals(1, teams.getAdapter().getItemCount());
        row(teams, "Team 1", "C: ", "VC: ");

        // Offline, the reloads on coming back show the no-connection bar and leave no spinner up.
        shadowOf((ConnectivityManager) challenges.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the active network set to null, ConnectionDetector.isConnectingToInternet returns
        // false.
        opened.pause().resume();
        assertTrue(texts(challenges).contains("No Internet Connection!"));
        assertFalse(spinning());
    }

    @Test
    public void contestDetailsShowPrizeBandsAndTheFirstTenJoinedTeams() throws Exception {
        // Two other users each build six teams and join contest 1 with all six in one call, which
        // adds 12 entries.
        for (String mobile : new String[]{"9000000001", "9000000002"}) {
            StringBuilder ids = new StringBuilder();
            String[] p = PLAYERS.split(",");
            for (int i = 0; i < 6; i++) {
                // Team i has captain p[i] and vice-captain p[i + 1], so i = 0 gives 1002 and 1006
                // and i = 5 gives 1001 and 1019, and no two teams share that pair.
                JSONObject team = call(mobile, "createteam", "matchkey=ind-aus-t20-1&players=" + PLAYERS
                        + "&captain=" + p[i] + "&vicecaptain=" + p[i + 1]);
                // Ids are joined with commas and no leading comma, for example "a,b,c".
                ids.append(i > 0 ? "," : "").append(team.getJSONObject("data").getString("teamid"));
            }
            assertTrue(call(mobile, "joinleauge", "challengeid=1&teamid=" + ids).getBoolean("success"));
        }
        HomeActivity home = home();
        row(home.findViewById(R.id.matches), "IND", "AUS").performClick();
        ChallengesActivity challenges = next(home, ChallengesActivity.class);
        RecyclerView contests = page(challenges, ChallengesFragment.class).findViewById(R.id.challenges);
        waitFor(() -> contests.getAdapter() != null);
        // The contest rows sit in a list nested inside the category row, and the ₹25 one is
        // tapped.
        row(row(contests, "Mega Contest").findViewById(R.id.contests), "₹25").performClick();
        ChallengeDetailsActivity details = next(challenges, ChallengeDetailsActivity.class);

        RecyclerView bands = page(details, PriceCardFragment.class).findViewById(R.id.priceList);
        // Three prize bands: rank 1 wins ₹400, ranks 2 to 3 win ₹150, and ranks 4 to 9 win ₹50.
        row(bands, "#1\n", "₹400");
        row(bands, "#2 - #3", "₹150");
        row(bands, "#4 - #9", "₹50");
        assertEquals(3, bands.getAdapter().getItemCount());

        View board = page(details, LeaderboardUpcomingFragment.class);
        RecyclerView teams = board.findViewById(R.id.leaderboardRV);
        waitFor(() -> teams.getAdapter() != null);
        // Only the first 10 of the 12 joined teams load at first, and scrolling to the tenth row
        // loads the other two.
        assertEquals(10, teams.getAdapter().getItemCount());
        assertTrue(texts(board).contains("All Teams - 12"));
        assertTrue(texts(details).contains("38 Spots Left"));
        row(teams, "KabirKings", "T1");
        teams.scrollToPosition(9);
        waitFor(() -> teams.getAdapter().getItemCount() == 12);
        row(teams, "MeeraMavericks", "T6");
    }
}
