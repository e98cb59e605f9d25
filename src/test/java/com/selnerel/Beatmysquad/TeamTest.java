/*
 * Exercises team building for the IND vs AUS match. createTeam signs in and walks Home, Challenges
 * and CreateTeamActivity. row and pick tap players through the position tabs listed in TABS, and
 * flag taps captain and vice-captain marks found by a recursive walk of the captain list.
 * RecyclerView creates its rows only during layout, so every lookup lays the list out first. The
 * tests then check counters, credits, toasts and the Save button, and the team stored in the
 * server state.
 */
package com.selnerel.Beatmysquad;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Activity.CaptainActivity;
import com.selnerel.Beatmysquad.Activity.ChallengesActivity;
import com.selnerel.Beatmysquad.Activity.CreateTeamActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.PlayerDetailsActivity;
import com.selnerel.Beatmysquad.Activity.PreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fantasyserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TeamTest extends ScreenTest {
    /** Players of ind-aus-t20-1 per position tab (WK, BAT, AR, BOWL), in list order; IND 1001-1011, AUS 1012-1022. */
    static final List<List<String>> TABS = Arrays.asList(Arrays.asList("1001", "1002", "1012", "1013"),
            Arrays.asList("1003", "1004", "1005", "1006", "1014", "1015", "1016", "1017"),
            Arrays.asList("1007", "1008", "1018", "1019"), Arrays.asList("1009", "1010", "1011", "1020", "1021", "1022"));

    /** Signs in, opens IND vs AUS from Home and taps Create Team on its Contests tab. */
    CreateTeamActivity createTeam() {
        signIn("9876543210");
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> texts(home).contains("AUS"));
        RecyclerView matches = home.findViewById(R.id.matches);
        layout(matches);
        // Only the first row containing AUS is tapped; if none does, nothing is tapped.
        for (int i = 0; i < matches.getChildCount(); i++) {
            if (texts(matches.getChildAt(i)).contains("AUS")) {
                matches.getChildAt(i).performClick();
                break;
            }
        }
        ChallengesActivity challenges = next(home, ChallengesActivity.class);
        // The label reads Create Team 2 because the user already has one team, which is why the
        // save test later reads the new team at index 1.
        waitFor(() -> texts(challenges).contains("Create Team 2"));
        challenges.findViewById(R.id.btnCreateTeam).performClick();
        CreateTeamActivity team = next(challenges, CreateTeamActivity.class);
        // All four tabs must exist, since row selects tabs by index 0 to 3.
        waitFor(() -> ((TabLayout) team.findViewById(R.id.tab_layout)).getTabCount() == 4);
        return team;
    }

    static void layout(View view) {
        // A measure spec of 0 is UNSPECIFIED with size 0; the fixed 1080 by 1920 frame that
        // follows gives a RecyclerView room to create and bind rows, which getChildAt and
        // findViewHolderForAdapterPosition need.
        view.measure(0, 0);
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the player's row on its position tab. */
    static View row(CreateTeamActivity team, String id) {
        for (int tab = 0; tab < TABS.size(); tab++) {
            if (TABS.get(tab).contains(id)) {
                ((TabLayout) team.findViewById(R.id.tab_layout)).getTabAt(tab).select();
                RecyclerView players = team.findViewById(R.id.players);
                // Selecting a tab swaps the list contents, so it is laid out again before the row
                // is fetched.
                layout(players);
                return players.findViewHolderForAdapterPosition(TABS.get(tab).indexOf(id)).itemView;
            }
        }
        // An id missing from TABS fails the test with that id as the message.
        throw new AssertionError(id);
    }

    static void pick(CreateTeamActivity team, String... ids) {
        for (String id : ids) {
            // Taps go in argument order, which matters: the rule checks run on each tap and the
            // captain list groups players in pick order.
            row(team, id).performClick();
        }
    }

    /** Taps the n-th C or VC mark of the captain list (players grouped by position, in pick order), then redraws. */
    static void flag(CaptainActivity captain, int id, int n) {
        List<View> found = new ArrayList<>();
        collect(captain.findViewById(R.id.captainList), id, found);
        // n counts only views with the given id, across all rows of the list.
        found.get(n).performClick();
        // The second walk lays the lists out again so the marks reflect the click; the views it
        // appends to found are never read.
        collect(captain.findViewById(R.id.captainList), id, found);
    }

    static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            // Lists are laid out before their children are walked, so there are rows to descend
            // into.
            if (view instanceof RecyclerView) {
                layout(view);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void picksElevenPlayersCaptainAndViceCaptainAndSavesTheTeam() {
        CreateTeamActivity team = createTeam();
        row(team, "1002").findViewById(R.id.info).performClick();
        PlayerDetailsActivity player = next(team, PlayerDetailsActivity.class);
        waitFor(() -> texts(player).contains("S. Quinn"));
        assertTrue(texts(player), texts(player).contains("IND\nWK\n") && texts(player).contains("7.5"));

        String[] ids = {"1002", "1003", "1005", "1014", "1015", "1008", "1019", "1009", "1011", "1020", "1021"};
        pick(team, ids);
        assertTrue(texts(team).contains("11/11\n"));
        // The two figures agree: the preview's 93.5 of 100 credits leaves 100 - 93.5 = 6.5.
        assertTrue(texts(team).contains("Credits Left\n6.5\n"));
        team.findViewById(R.id.btnPreview).performClick();
        PreviewActivity preview = next(team, PreviewActivity.class);
        assertTrue(texts(preview).contains("Players 11/11\nCredits 93.5/100\n"));
        assertTrue(texts(preview).contains("S. Quinn\nIND\n") && texts(preview).contains("7.5 Cr"));

        team.findViewById(R.id.btnNext).performClick();
        CaptainActivity captain = next(team, CaptainActivity.class);
        // Grouped by position in pick order the list reads 1002, then 1003, 1005, 1014, 1015 and
        // so on, so captain mark 1 is 1003 and vice-captain mark 3 is 1014, as the saved team
        // asserts.
        flag(captain, R.id.captain, 1);
        flag(captain, R.id.vicecaptain, 3);
        assertTrue(captain.findViewById(R.id.btnContinue).isEnabled());
        ColorDrawable saveColour = (ColorDrawable) captain.findViewById(R.id.btnContinue).getBackground();
        assertTrue(saveColour.getColor() == captain.getColor(R.color.colorAccent) && saveColour.getColorFilter() == null);
        captain.findViewById(R.id.btnContinue).performClick();
        waitFor(() -> server.state().teams("9876543210", "ind-aus-t20-1").size() == 2);
        State.Team saved = server.state().teams("9876543210", "ind-aus-t20-1").get(1);
        assertEquals(Arrays.asList(ids), saved.players);
        assertEquals("1003", saved.captain);
        assertEquals("1014", saved.vicecaptain);
        assertTrue(captain.isFinishing());
    }

    @Test
    public void refusesPicksBreakingTheRulesAndNeedsTwoDifferentCaptains() {
        CreateTeamActivity team = createTeam();
        // Six batsmen: four AUS (1014 to 1017) and two IND (1005, 1006), so 1004 would be a
        // seventh.
        pick(team, "1014", "1015", "1016", "1017", "1006", "1005");
        pick(team, "1004");
        assertEquals("You can select at most 6 Batsmen", ShadowToast.getTextOfLatestToast());
        // After 1012, 1018 and 1022 the team has 9 players, 2 of them IND; 1021 would leave one
        // slot for the two IND players still needed.
        pick(team, "1012", "1018", "1022", "1021");
        assertEquals("You must select at least 4 players from each team", ShadowToast.getTextOfLatestToast());
        // 1010 brings the team to 10; 1009 then costs more than is left.
        pick(team, "1010", "1009");
        assertEquals("Not enough credits left", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(team).contains("10/11\n"));
        assertFalse(team.findViewById(R.id.btnNext).isEnabled());

        // Tapping the picked 1022 again drops it, which frees credits for 1009 and 1011: 11
        // players, 5 IND and 6 AUS, with 1.5 credits left.
        pick(team, "1022", "1009", "1011");
        assertTrue(texts(team), texts(team).contains("11/11\nCredits Left\n1.5\n"));
        team.findViewById(R.id.btnNext).performClick();
        CaptainActivity captain = next(team, CaptainActivity.class);
        View save = captain.findViewById(R.id.btnContinue);
        // Both first marks land on the same player, and Save stays disabled until the captain
        // moves to mark 1.
        flag(captain, R.id.captain, 0);
        assertFalse(save.isEnabled());
        flag(captain, R.id.vicecaptain, 0);
        assertFalse(save.isEnabled());
        flag(captain, R.id.captain, 1);
        assertTrue(save.isEnabled());
    }
}
