/*
 * Builds the rows of a captain and vice-captain picker for one group of players. Each row shows
 * the player's name, points, team label, selection percentages and C/VC toggles. list holds the
 * players shown in this group, while selectedPlayers is the full picked team, whose isCaptain and
 * isVicecaptain flags are the shared selection state. Tapping C or VC rewrites those flags across
 * all of selectedPlayers and then calls notifyDataSetChanged on CaptainActivity.adapter, so every
 * row is rebuilt. Each getView also enables or disables the activity's btnContinue from the
 * current flags, so the context must be the Activity that contains that button.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.selnerel.Beatmysquad.Activity.CaptainActivity;
import com.selnerel.Beatmysquad.Activity.PlayerDetailsActivity;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class captainListAdapter extends BaseAdapter {
    Context context;
    ArrayList<PlayersGetSet> list;
    /**
     * Shared with the other group adapters and the activity, so flags set here are seen by all of
     * them.
     */
    ArrayList<PlayersGetSet> selectedPlayers;
    String category;
    String homeTeamName;
    Button btnContinue;
    GlobalVariables gv;

    public captainListAdapter(Context context, ArrayList<PlayersGetSet> list, ArrayList<PlayersGetSet> selectedPlayers, String category, String homeTeamName) {
        this.context = context;
        this.list = list;
        this.selectedPlayers = selectedPlayers;
        this.category = category;
        this.homeTeamName = homeTeamName;
        gv = ((GlobalVariables) context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so every view and
        // listener is set up again each time.
        View view = inflater.inflate(R.layout.captain_list, null);

        TextView captain = view.findViewById(R.id.captain);
        TextView vicecaptain = view.findViewById(R.id.vicecaptain);
        CircleImageView playerImage = view.findViewById(R.id.playerImage);
        TextView playerName = view.findViewById(R.id.playerName);
        TextView teamName = view.findViewById(R.id.teamName);
        TextView points = view.findViewById(R.id.points);
        TextView captainPercentage = view.findViewById(R.id.captainPercentage);
        TextView vicecaptainPercentage = view.findViewById(R.id.vicecaptainPercentage);
        // The continue button lives in the hosting activity and is found through the context cast
        // to Activity.
        btnContinue = ((Activity) context).findViewById(R.id.btnContinue);
        // One-element arrays hold the captain and vice-captain IDs found below. Each stays empty
        // when no selected player carries that flag.
        String captainPlayerID[] = {""};
        String vicecaptainPlayerID[] = {""};

        playerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PlayerDetailsActivity.class)
                        .putExtra("playerId", list.get(position).getId())
                        .putExtra("categoryName", category));
            }
        });

        //set data
        playerName.setText(list.get(position).getName());
        points.setText(list.get(position).getPoints() + " Points");

        // Only the exact value team1 uses the first team's name and color; any other value is
        // shown as the second team.
        if (list.get(position).getTeam().equals("team1")) {
            teamName.setText(gv.getTeam1_name());

            // A non-empty color must be a string that Color.parseColor accepts, such as #RRGGBB,
            // or parseColor throws IllegalArgumentException.
            if (!gv.getTeam1Color().equals("")) {
                teamName.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(gv.getTeam1Color())));
                playerImage.setBorderColor(Color.parseColor(gv.getTeam1Color()));
                // Dark team colors get white text and light ones the normal text color. For
                // example, #000000 has luminance 0 and gets white, while #FFFFFF has luminance 1
                // and gets text_color.
                if (ColorUtils.calculateLuminance(Color.parseColor(gv.getTeam1Color())) < 0.5) {
                    teamName.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    teamName.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        } else {
            teamName.setText(gv.getTeam2_name());

            if (!gv.getTeam2Color().equals("")) {
                teamName.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(gv.getTeam2Color())));
                playerImage.setBorderColor(Color.parseColor(gv.getTeam2Color()));
                if (ColorUtils.calculateLuminance(Color.parseColor(gv.getTeam2Color())) < 0.5) {
                    teamName.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    teamName.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        }
        captainPercentage.setText(list.get(position).getCaptain_selection_percentage() + "%");
        vicecaptainPercentage.setText(list.get(position).getVice_captain_selection_percentage() + "%");
        if (list.get(position).getImage() != null) {
            if (!list.get(position).getImage().equals("")) {
                Picasso.get().load(list.get(position).getImage()).into(playerImage);
            }
        }

        //set captain n vicecaptain
        for (int j = 0; j < selectedPlayers.size(); j++) {
            if (list.get(position).getId() == selectedPlayers.get(j).getId() && selectedPlayers.get(j).isVicecaptain()) {
                vicecaptain.setText("VC");
                vicecaptain.setBackgroundResource(R.drawable.captain_selected);
                vicecaptain.setTextColor(context.getColor(R.color.white));
                captain.setBackgroundResource(R.drawable.captain_deselected);
                captain.setTextColor(context.getColor(R.color.text_color));
            } else if (list.get(position).getId() == selectedPlayers.get(j).getId() && selectedPlayers.get(j).isCaptain()) {
                captain.setText("C");
                captain.setBackgroundResource(R.drawable.captain_selected);
                captain.setTextColor(context.getColor(R.color.white));
                vicecaptain.setBackgroundResource(R.drawable.captain_deselected);
                vicecaptain.setTextColor(context.getColor(R.color.text_color));
            }
        }

        // If several selected players carry the same flag, the last one in the list sets the ID.
        for (PlayersGetSet p : selectedPlayers) {
            if (p.isCaptain()) {
                captainPlayerID[0] = String.valueOf(p.getId());
            } else if (p.isVicecaptain()) {
                vicecaptainPlayerID[0] = String.valueOf(p.getId());
            }
        }

        //captain, vicecaptain selection
        captain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every other selected player loses the captain flag, and this row's player gains
                // it and loses vice-captain, so a former vice-captain leaves that role empty. If
                // this player is not in selectedPlayers, no one ends up captain.
                for (int j = 0; j < selectedPlayers.size(); j++) {
                    if (list.get(position).getId() != selectedPlayers.get(j).getId()) {
                        selectedPlayers.get(j).setCaptain(false);
                    } else {
                        selectedPlayers.get(j).setCaptain(true);
                        selectedPlayers.get(j).setVicecaptain(false);
                    }
                }
                // Rebinds every row of the shared adapter so the toggles and the continue button
                // reflect the new flags.
                CaptainActivity.adapter.notifyDataSetChanged();
            }
        });

        vicecaptain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the captain handler: this row's player becomes the only vice-captain and
                // stops being captain.
                for (int j = 0; j < selectedPlayers.size(); j++) {
                    if (list.get(position).getId() != selectedPlayers.get(j).getId()) {
                        selectedPlayers.get(j).setVicecaptain(false);
                    } else {
                        selectedPlayers.get(j).setVicecaptain(true);
                        selectedPlayers.get(j).setCaptain(false);
                    }
                }
                CaptainActivity.adapter.notifyDataSetChanged();
            }
        });

        // Continue is enabled only when both a captain and a vice-captain exist and their IDs
        // differ. For example, captain 12 with no vice-captain leaves it disabled.
        if (captainPlayerID[0].equals("") || vicecaptainPlayerID[0].equals("") ||
            captainPlayerID[0].equals(vicecaptainPlayerID[0])) {
            btnContinue.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.colorPrimary_disabled)));
            btnContinue.setEnabled(false);
            btnContinue.setTextColor(context.getColor(R.color.black));
        } else {
            btnContinue.setBackgroundTintList(null);
            btnContinue.setEnabled(true);
            btnContinue.setTextColor(context.getColor(R.color.black));
        }

        return view;
    }
}
