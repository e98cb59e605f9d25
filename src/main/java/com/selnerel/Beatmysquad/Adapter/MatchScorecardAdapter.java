/*
 * Shows a match scorecard as an expandable list with one group row per innings entry in list,
 * showing that entry's name and score. Each group has a single child row that holds the full card.
 * The child fills three nested list views, one each for batters, bowlers and fall of wickets,
 * through the inner adapters, and sets text for the totals, extras and did-not-bat players. Group,
 * child and nested rows are inflated anew on every call, and the passed-in view is not reused. The
 * three list fields are reassigned on each getChildView call, so they only ever hold the group
 * bound last.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerel.Beatmysquad.Pojo.ScorecardGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.ExpandableHeightListView;

import java.util.ArrayList;

public class MatchScorecardAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Set to the last bound group's batters in getChildView and read only there, to build that
     * group's BatsmenAdapter.
     */
    ArrayList<ScorecardGetSet.Batsman> batterList;
    ArrayList<ScorecardGetSet.Bowlers> bowlerList;
    ArrayList<ScorecardGetSet.FallOfWickets> fallOfWicketList;



    /**
     * Innings entries in display order; the group position indexes straight into it, and the
     * reference passed by the caller is kept.
     */
    ArrayList<ScorecardGetSet> list;

    public MatchScorecardAdapter(Context context, ArrayList<ScorecardGetSet> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every innings has one child holding the whole scorecard body, so getChildView is only
        // called with childPosition 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows read list by position, so nothing here relies on getGroup or getChild returning an
        // item.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0 and hasStableIds returns false, so the list cannot use ids to match rows
        // across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view argument is replaced and the layout is inflated with no parent, so every call
        // builds a new group row.
        view = layoutInflater.inflate(R.layout.match_scorecard_group, null);

        TextView score = view.findViewById(R.id.score);
        TextView inningsName = view.findViewById(R.id.inningsName);
        inningsName.setText(list.get(groupPosition).getName());
        score.setText(list.get(groupPosition).getScores());

        ImageView arrow = view.findViewById(R.id.arrow);

        // The list calls getGroupView again when a group toggles, so this branch sets the look
        // both ways. Expanded shows a down arrow with white text on the primary colour, and
        // collapsed shows a right arrow with text_color on white.
        if (isExpanded) {
            arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down));
            view.setBackgroundColor(context.getColor(R.color.colorPrimary));
            score.setTextColor(context.getColor(R.color.white));
            inningsName.setTextColor(context.getColor(R.color.white));
        } else {
            arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_right));
            view.setBackgroundColor(context.getColor(R.color.white));
            score.setTextColor(context.getColor(R.color.text_color));
            inningsName.setTextColor(context.getColor(R.color.text_color));

        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A whole new card is inflated for each bind, including fresh nested lists and their
        // adapters.
        view = layoutInflater.inflate(R.layout.match_scorecard_child_group, null);

        ExpandableHeightListView batsmen_recycler = view.findViewById(R.id.batsmen_recycler);
        // Each nested list is put into expanded mode before it gets its adapter.
        batsmen_recycler.setExpanded(true);
        batterList = list.get(groupPosition).getBatsmen();

        // A new adapter wraps this innings' own batter list on every bind.
        batsmen_recycler.setAdapter(new BatsmenAdapter(context, batterList));

        TextView extras = view.findViewById(R.id.extras);
        TextView runs_wickets = view.findViewById(R.id.runs_wickets);
        TextView total_segment = view.findViewById(R.id.total_segment);

        // Reads the first Total entry, since childPosition is 0. For example, runs 145 and wickets 6
        // show "145 - 6", and overs 20 with runrate 7.25 show " (20 Overs, RR: 7.25 )".
        runs_wickets.setText(list.get(groupPosition).getTotal().get(childPosition).getRuns() + " - " + list.get(groupPosition).getTotal().get(childPosition).getWickets());
        total_segment.setText(" (" + list.get(groupPosition).getTotal().get(childPosition).getOvers() + " Overs, RR: " + list.get(groupPosition).getTotal().get(childPosition).getRunrate() + " )");

        // Reads index 0 of the extras list, the same way as the totals. For example, total 12,
        // byes 1, legbyes 2, wides 6, noballs 3 and penalty 0 show "12 (1 b, 2 lb, 6 w, 3 nb, 0
        // p)".
        extras.setText(list.get(groupPosition).getExtras().get(childPosition).getTotal() + " (" + list.get(groupPosition).getExtras().get(childPosition).getByes() + " b, " + list.get(groupPosition).getExtras().get(childPosition).getLegbyes() + " lb, " + list.get(groupPosition).getExtras().get(childPosition).getWides() + " w, " + list.get(groupPosition).getExtras().get(childPosition).getNoballs() + " nb, " + list.get(groupPosition).getExtras().get(childPosition).getPenalty() + " p)");

        TextView did_not_bat = view.findViewById(R.id.did_not_bat);
        did_not_bat.setText(list.get(groupPosition).getDid_not_bat());
        // The text is set first, and an empty did-not-bat string is then replaced by "-" so the
        // field is never left blank.
        if (list.get(groupPosition).getDid_not_bat().equals("")) {
            did_not_bat.setText("-");
        }

        ExpandableHeightListView ballerRecycler = view.findViewById(R.id.ballerRecycler);
        ballerRecycler.setExpanded(true);
        bowlerList = new ArrayList<>();
        bowlerList = list.get(groupPosition).getBowlers();

        // The bowler and fall-of-wicket lists follow the same pattern as the batters: a fresh
        // adapter over this innings' own list.
        ballerRecycler.setAdapter(new BowlerAdapter(context, bowlerList));


        ExpandableHeightListView fallOfWicket = view.findViewById(R.id.fallOfWicket);
        fallOfWicket.setExpanded(true);
        fallOfWicketList = new ArrayList<>();
        fallOfWicketList = list.get(groupPosition).getFall_of_wickets();

        fallOfWicket.setAdapter(new FallOfWicketsAdapter(context, fallOfWicketList));

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection, so taps on the card body do not select it as a list item.
        return false;
    }

    /**
     * Builds one row per batter in the list it is given, copying strike rate, sixes, fours, balls,
     * runs, how-out and name into text views.
     */
    class BatsmenAdapter extends BaseAdapter {

        Context context;
        ArrayList<ScorecardGetSet.Batsman> list;

        public BatsmenAdapter(Context context, ArrayList<ScorecardGetSet.Batsman> list) {
            this.context = context;
            this.list = list;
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
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.match_scorecard_batsmen_item, null);

            TextView strikeRate = view.findViewById(R.id.strikeRate),
                    sixes = view.findViewById(R.id.sixes),
                    fours = view.findViewById(R.id.fours),
                    ball = view.findViewById(R.id.ball),
                    runs = view.findViewById(R.id.runs),
                    howOut = view.findViewById(R.id.hows_out),
                    name = view.findViewById(R.id.name);

            strikeRate.setText(list.get(position).getStrike_rate());
            sixes.setText(list.get(position).getSixes());
            fours.setText(list.get(position).getFours());
            ball.setText(list.get(position).getBalls());
            runs.setText(list.get(position).getRuns());
            howOut.setText(list.get(position).getHow_out());
            name.setText(list.get(position).getName());

            // Only a how-out text equal to "Not out", in any letter case, turns green. Each row is
            // freshly inflated, so other rows keep the layout's default colour with no reset
            // needed.
            if (list.get(position).getHow_out().equalsIgnoreCase("Not out")) {
                howOut.setTextColor(context.getColor(R.color.green_text_color));
            }

            return view;
        }
    }

    /**
     * Builds one row per bowler, with economy rate, wickets, runs, maidens, overs and name copied
     * in.
     */
    class BowlerAdapter extends BaseAdapter {

        Context context;
        ArrayList<ScorecardGetSet.Bowlers> list;

        public BowlerAdapter(Context context, ArrayList<ScorecardGetSet.Bowlers> list) {
            this.context = context;
            this.list = list;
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
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.match_scorecard_bowler_item, null);

            TextView economyRate = view.findViewById(R.id.economyRate),
                    wickets = view.findViewById(R.id.wickets),
                    runs = view.findViewById(R.id.runs),
                    maidens = view.findViewById(R.id.maidens),
                    overs = view.findViewById(R.id.overs),
                    name = view.findViewById(R.id.name);

            economyRate.setText(list.get(position).getEconomy_rate());
            wickets.setText(list.get(position).getWickets());
            runs.setText(list.get(position).getRuns());
            maidens.setText(list.get(position).getMaidens());
            overs.setText(list.get(position).getOvers());
            name.setText(list.get(position).getName());

            return view;
        }
    }

    /**
     * Builds one row per fall of wicket, showing the batter's name, the overs at dismissal and a
     * score-wicket pair.
     */
    class FallOfWicketsAdapter extends BaseAdapter {

        Context context;
        ArrayList<ScorecardGetSet.FallOfWickets> list;

        public FallOfWicketsAdapter(Context context, ArrayList<ScorecardGetSet.FallOfWickets> list) {
            this.context = context;
            this.list = list;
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
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.match_scorecard_fall_of_wickets_item, null);

            TextView name = view.findViewById(R.id.name),
                    runs = view.findViewById(R.id.runs),
                    overs = view.findViewById(R.id.overs);

            name.setText(list.get(position).getName());
            overs.setText(list.get(position).getOvers_at_dismissal());
            // Joins the score at dismissal and the wicket number with a dash. For example, score
            // 87 and number 3 show "87-3".
            runs.setText(list.get(position).getScore_at_dismissal() + "-" + list.get(position).getNumber());

            return view;
        }
    }
}
