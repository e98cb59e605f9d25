/*
 * Requests one match's teams with the session's auth value and lists them vertically; a tap on a
 * row opens that team's preview. onCreate reads the match key and origin from the arguments,
 * onCreateView builds the helpers and the list, and each onResume calls getMyTeams. On a 200
 * reply, getMyTeams installs a fresh TeamsAdapter with the sport data from the same reply. The
 * failure routes (no connection, a non-200 code, an exception while reading the body, a network
 * failure) each offer a retry that calls getMyTeams again.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.PreviewActivity;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's teams for "match_key", reloaded on every resume. A tap previews the team. Points are
 * shown only when "from" is "live", since before the match they are all zero.
 */
public class MyTeamsFragment extends Fragment {

    String TAG = "MyTeamsFragment";
    Context context;
    /**
     * Both stay null when the fragment has no arguments. match_key is then sent to the request as
     * is, and from never equals "live".
     */
    String match_key, from;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RecyclerView teams;
    TextView noTeams;

    public MyTeamsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            match_key = getArguments().getString("match_key");
            from = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_teams, container, false);
        // The callbacks, retry lambdas and adapter use this context, so requests depend on
        // onCreateView having run first; onResume follows it in the lifecycle.
        context = getActivity();
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);

        teams = root.findViewById(R.id.teams);
        teams.setLayoutManager(new LinearLayoutManager(context));
        noTeams = root.findViewById(R.id.noTeams);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from the preview reloads the list, and
        // each call shows the progress dialog again.
        getMyTeams();
    }

    void getMyTeams() {
        // With no connection, the method returns before the dialog is shown. The lambda given to
        // NoInternet calls this method again.
        if (!cd.isConnectingToInternet()) {
            AppUtils.NoInternet(context, flashbar -> getMyTeams());
            return;
        }
        progressDialog.show();
        ApiClient.getClient().create(ApiInterface.class).getMyTeams(session.getUserAuth(), match_key)
                .enqueue(new Callback<TeamsGetSet>() {
                    @Override
                    public void onResponse(Call<TeamsGetSet> call, Response<TeamsGetSet> response) {
                        // The dialog is dismissed before anything else, so no branch below can
                        // leave it on screen.
                        progressDialog.dismiss();
                        // An exception while reading the reply lands in the catch, which logs it
                        // and offers a retry. A null body or data is one such case.
                        try {
                            if (response.code() == 200) {
                                ArrayList<TeamsGetSet> list = response.body().getData().getPlayers();
                                SportsData sportsData = response.body().getData().getSport_category();
                                // An empty list shows the noTeams message and a non-empty list
                                // hides it; the RecyclerView's own visibility is not changed.
                                noTeams.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                                // Each reply gets a new adapter that replaces the old one, so the
                                // team list and sportsData always come from the same response.
                                teams.setAdapter(new TeamsAdapter(list, sportsData));
                            } else {
                                // Codes other than 200 go to CommonFunctions.onApiError, whose
                                // retry callback calls getMyTeams.
                                CommonFunctions.onApiError(context, response, (dialog, which) -> getMyTeams());
                            }
                        } catch (Exception e) {
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showRetryOption(context, (dialog, which) -> getMyTeams());
                        }
                    }

                    @Override
                    public void onFailure(Call<TeamsGetSet> call, Throwable t) {
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, t.toString());
                        AppUtils.showRetryOption(context, (dialog, which) -> getMyTeams());
                    }
                });
    }

    /**
     * As an inner class, it reads the fragment's from and context fields at bind time rather than
     * keeping copies.
     */
    class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.TeamViewHolder> {
        ArrayList<TeamsGetSet> list;
        SportsData sportsData;

        TeamsAdapter(ArrayList<TeamsGetSet> list, SportsData sportsData) {
            this.list = list;
            this.sportsData = sportsData;
        }

        @NonNull
        @Override
        public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TeamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_team_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
            TeamsGetSet team = list.get(position);
            // For example, teamnumber 2 gives "Team 2".
            holder.teamName.setText("Team " + team.getTeamnumber());
            // PreviewActivity.flaggedName is called with true for the captain and with false for
            // the vice-captain.
            holder.captain.setText("C: " + PreviewActivity.flaggedName(team, true));
            holder.vicecaptain.setText("VC: " + PreviewActivity.flaggedName(team, false));
            // Putting the literal first means a null from does not throw; any value other than
            // "live", null included, hides points. Both branches set visibility because row views
            // are reused across positions.
            if ("live".equals(from)) {
                holder.points.setVisibility(View.VISIBLE);
                holder.points.setText(team.getPoints() + " Points");
            } else {
                holder.points.setVisibility(View.GONE);
            }
            // The listener captures this row's team and the adapter's sportsData, then starts the
            // Intent that PreviewActivity.forTeam builds from them.
            holder.itemView.setOnClickListener(v -> context.startActivity(PreviewActivity.forTeam(context, team, sportsData)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class TeamViewHolder extends RecyclerView.ViewHolder {
            TextView teamName, captain, vicecaptain, points;

            TeamViewHolder(View itemView) {
                super(itemView);
                teamName = itemView.findViewById(R.id.teamName);
                captain = itemView.findViewById(R.id.captain);
                vicecaptain = itemView.findViewById(R.id.vicecaptain);
                points = itemView.findViewById(R.id.points);
            }
        }
    }
}
