/*
 * Renders a team read-only from intent extras. For each entry of player_position, in list order,
 * it adds a title row, then a row for every selected player whose role equals that position's
 * code; each row shows name, team, credit, points and a C or VC mark. The header shows the player
 * count and the summed credits against the sport's limits. forTeam builds the matching intent from
 * a saved team and its sport data, and flaggedName is a static lookup for the captain's or
 * vice-captain's name.
 */
package com.selnerel.Beatmysquad.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.Beatmysquad.Pojo.PlayerPosition;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows a team (extra selectedPlayers) grouped by the extra player_position list, with C / VC
 * marks, the credits used of maxCredit and the count of totalPlayers. A teamNumber of 0 or less
 * shows the title without a number.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Both lists are used below without null checks, so both extras have to be present.
        ArrayList<PlayersGetSet> selectedPlayers = getIntent().getParcelableArrayListExtra("selectedPlayers");
        ArrayList<PlayerPosition> positions = getIntent().getParcelableArrayListExtra("player_position");
        int teamNumber = getIntent().getIntExtra("teamNumber", 0);
        int totalPlayers = getIntent().getIntExtra("totalPlayers", 0);
        int maxCredit = getIntent().getIntExtra("maxCredit", 0);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText(teamNumber > 0 ? "Team " + teamNumber : "Team");

        // Credits are summed as doubles, e.g. 9 + 8.5 + 7.5 = 25, shown as "Credits 25/100" when
        // maxCredit is 100.
        double creditsUsed = 0;
        for (PlayersGetSet p : selectedPlayers) {
            creditsUsed += p.getCredit();
        }
        DecimalFormat format = new DecimalFormat("0.##");
        ((TextView) findViewById(R.id.playerCount)).setText("Players " + selectedPlayers.size() + "/" + totalPlayers);
        ((TextView) findViewById(R.id.credits)).setText("Credits " + format.format(creditsUsed) + "/" + maxCredit);

        LinearLayout container = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each position scans the whole selection. A player whose role matches no position code is
        // never shown, and players within a position keep their order in selectedPlayers.
        for (PlayerPosition position : positions) {
            TextView title = (TextView) inflater.inflate(R.layout.preview_position_title, container, false);
            title.setText(position.getFull_name());
            container.addView(title);
            for (PlayersGetSet p : selectedPlayers) {
                // The match is an exact, case-sensitive string comparison of the position code
                // against the player's role.
                if (!position.getCode().equals(p.getRole())) {
                    continue;
                }
                View row = inflater.inflate(R.layout.preview_player_single, container, false);
                ((TextView) row.findViewById(R.id.playerName)).setText(p.getName());
                ((TextView) row.findViewById(R.id.teamName)).setText(p.getTeamname());
                ((TextView) row.findViewById(R.id.credit)).setText(format.format(p.getCredit()) + " Cr");
                ((TextView) row.findViewById(R.id.points)).setText(p.getPoints() + " Pts");
                TextView mark = row.findViewById(R.id.mark);
                // Captain is checked first, so a player flagged as both shows only "C".
                if (p.isCaptain()) {
                    mark.setText("C");
                } else if (p.isVicecaptain()) {
                    mark.setText("VC");
                } else {
                    // INVISIBLE rather than GONE keeps the mark's space, so unmarked rows line up
                    // with marked ones.
                    mark.setVisibility(View.INVISIBLE);
                }
                container.addView(row);
            }
        }
    }

    /**
     * The preview of one of the user's saved teams.
     */
    public static Intent forTeam(Context context, TeamsGetSet team, SportsData sportsData) {
        // These keys are the same ones onCreate reads, so the preview shows the team's players
        // under the sport's positions, limits and team number.
        return new Intent(context, PreviewActivity.class)
                .putParcelableArrayListExtra("selectedPlayers", team.getTeamplayers())
                .putParcelableArrayListExtra("player_position", sportsData.getPlayer_positions())
                .putExtra("teamNumber", team.getTeamnumber())
                .putExtra("totalPlayers", sportsData.getMax_players())
                .putExtra("maxCredit", sportsData.getMax_credits());
    }

    /**
     * Name of the team's player carrying the flag, or "-" when none does.
     */
    public static String flaggedName(TeamsGetSet team, boolean captain) {
        // Returns the first flagged player in team order; an empty team or one with no flagged
        // player gives "-".
        for (PlayersGetSet p : team.getTeamplayers()) {
            if (captain ? p.isCaptain() : p.isVicecaptain()) {
                return p.getName();
            }
        }
        return "-";
    }
}
