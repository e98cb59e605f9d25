/*
 * Binds leaderboard rows for an upcoming match and starts two network flows from them. Each row
 * shows a team image, name and "T"-prefixed number, and rows whose team name matches the session's
 * team name get a switch icon and a tappable preview. A row tap runs ViewTeam, a Volley GET whose
 * JSON is parsed into parcelable player and position lists for PreviewActivity. The switch icon
 * runs MyTeams, a Retrofit call whose team list opens ChooseTeamActivity in switch mode. Both
 * flows read the match key, challenge id and auth token from shared application and session state,
 * use one progress dialog per adapter, and offer a retry on failure that reruns the same call with
 * the same arguments.
 */
package com.selnerel.Beatmysquad.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Activity.ChooseTeamActivity;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Activity.PreviewActivity;
import com.selnerel.Beatmysquad.Pojo.LeaderboardGetSet;
import com.selnerel.Beatmysquad.Pojo.PlayerPosition;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
import com.selnerel.Beatmysquad.Pojo.SportsData;
import com.selnerel.Beatmysquad.Pojo.TeamsGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Adapter over a caller-supplied list whose row taps open preview or team-switch screens, falling
 * back to retry prompts or logout when requests fail.
 */
public class LeaderboardUpcomingAdapter extends RecyclerView.Adapter<LeaderboardUpcomingAdapter.LeaderboardViewHolder> {
    String TAG = "LeaderboardUpcomingAdapter";
    Context context;
    /**
     * The caller's list reference is stored as is, so any change to it is seen here on the next
     * bind or tap.
     */
    ArrayList<LeaderboardGetSet> list;
    UserSessionManager session;
    ConnectionDetector cd;
    /**
     * One dialog shared by ViewTeam and MyTeams; each response and error path dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * A separate Volley queue is created for each adapter instance and is used only by ViewTeam;
     * MyTeams goes through the Retrofit client instead.
     */
    RequestQueue requestQueue;
    GlobalVariables gv ;

    public LeaderboardUpcomingAdapter(Context context, ArrayList<LeaderboardGetSet> list) {
        this.context = context;
        this.list = list;
        this.session = new UserSessionManager(context);
        this.cd = new ConnectionDetector(context);
        this.progressDialog = AppUtils.getProgressDialog(context);
        this.requestQueue = Volley.newRequestQueue(context);
        // The cast assumes the application class is GlobalVariables; any other application class
        // throws ClassCastException when the adapter is built.
        this.gv = (GlobalVariables) context.getApplicationContext();
    }

    @NonNull
    @Override
    public LeaderboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so layout params are resolved.
        return new LeaderboardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_single, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardViewHolder holder, int position) {
        // The click listeners below read list entries through the bound position when tapped, not
        // when bound.

        if (!list.get(position).getImage().equals("")){
            Picasso.get().load(list.get(position).getImage()).into(holder.userImage);
        }

        holder.teamName.setText(list.get(position).getTeam());
        // For example, a team number of 2 is shown as "T2".
        holder.teamNumber.setText("T" + list.get(position).getTeamnumber());

        // Both branches set visibility because holders are recycled, and a row reused from the
        // user's own team would otherwise keep showing the switch icon.
        if (list.get(position).getTeam().equals(session.getTeamName())){
            holder.switchTeam.setVisibility(View.VISIBLE);
        } else {
            holder.switchTeam.setVisibility(View.GONE);
        }

        holder.switchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the Flashbar action calls MyTeams directly without checking
                // connectivity again.
                if (cd.isConnectingToInternet()){
                    // The maximum team count is fixed at 1 here, and the row's join id is passed
                    // on as the league id.
                    MyTeams(gv.getChallenge_id(),1,list.get(position).getJoinid());
                } else {
                    AppUtils.showError_withAction(context, "No Internet Available!!", new Flashbar.OnActionTapListener() {
                        @Override
                        public void onActionTapped(@NonNull Flashbar flashbar) {
                            MyTeams(gv.getChallenge_id(),1,list.get(position).getJoinid());
                        }
                    });
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows with the session user's team name open the preview; any other row only
                // shows a message.
                if (list.get(position).getTeam().equals(session.getTeamName())){

                    if (cd.isConnectingToInternet()){
                        ViewTeam(list.get(position).getTeamid(), list.get(position).getTeamnumber());
                    } else {
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ViewTeam(list.get(position).getTeamid(), list.get(position).getTeamnumber());
                            }
                        });
                    }

                } else {
                    AppUtils.showError(context, "You can view other user team only after the match is live");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Fetches one team's lineup with a GET request and opens PreviewActivity with the players, the
     * position rules and the sport's limits. Failures offer a retry that calls this method again
     * with the same team id and number, except 401 and 403, which log the user out.
     */
    void ViewTeam(final String teamID, final int teamNumber){
        progressDialog.show();
        // Query values are joined in without URL encoding, e.g. matchkey=abc, teamid=12 and
        // teamNumber 3 give "?matchkey=abc&teamid=12&teamnumber=3".
        String url = Constant.base_url+Constant.viewTeam+"?matchkey="+gv.getMatch_key()+"&teamid="+teamID+"&teamnumber="+teamNumber;

        AppUtils.showLog(TAG, url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Dismissed before parsing so the dialog is gone whether the parse succeeds or
                    // the catch below shows a retry.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, response);

                    // The expected shape is {"data":{"players":[...],"sport_category":{...}}}; any
                    // missing key or wrong type throws JSONException, which falls into the catch
                    // and its retry prompt.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("players");

                    ArrayList<PlayersGetSet> selectedPlayers = new ArrayList<>();

                    for (int i=0 ; i<jsonArray.length() ; i++){
                        JSONObject obj = jsonArray.getJSONObject(i);

                        PlayersGetSet model = new PlayersGetSet();
                        model.setTeam(obj.getString("team"));
                        model.setTeamname(obj.getString("teamname"));
                        model.setPoints(obj.getDouble("points"));
                        // The same "role" string fills both position_new and role.
                        model.setPosition_new(obj.getString("role"));
                        model.setRole(obj.getString("role"));
                        model.setCredit(obj.getDouble("credit"));
                        model.setId(obj.getString("id"));
                        model.setName(obj.getString("name"));
                        model.setPlayingstatus(obj.getInt("playingstatus"));
                        model.setImage(obj.getString("image"));

                        // Only the integer 1 sets the flag; 0 or any other value clears it, and
                        // the vicecaptain flag below follows the same rule.
                        if (obj.getInt("captain")==1) {
                            model.setCaptain(true);
                        }
                        else {
                            model.setCaptain(false);
                        }

                        if (obj.getInt("vicecaptain")==1) {
                            model.setVicecaptain(true);
                        }
                        else {
                            model.setVicecaptain(false);
                        }
                        model.setPoints(obj.getDouble("points"));
                        model.setPlayingstatus(obj.getInt("playingstatus"));

                        selectedPlayers.add(model);
                    }

                    // sport_category supplies the position codes with each position's minimum and
                    // maximum players per team, plus the total-player and credit limits passed on
                    // below.
                    JSONObject sportsData = jsonObject.getJSONObject("sport_category");
                    JSONArray playerPositionsArray = sportsData.getJSONArray("player_positions");

                    ArrayList<PlayerPosition> playerPositions = new ArrayList<>();

                    for (int i=0 ; i<playerPositionsArray.length() ; i++){
                        PlayerPosition playerPosition = new PlayerPosition();
                        JSONObject obj = playerPositionsArray.getJSONObject(i);

                        playerPosition.setCode(obj.getString("code"));
                        playerPosition.setName(obj.getString("name"));
                        playerPosition.setFull_name(obj.getString("fullname"));
                        playerPosition.setMin_players_per_team(obj.getInt("min_players_per_team"));
                        playerPosition.setMax_players_per_team(obj.getInt("max_players_per_team"));

                        playerPositions.add(playerPosition);
                    }

                    // max_players and max_credits are read with getInt, so a non-integer value
                    // throws and lands in the retry catch before the activity starts.
                    context.startActivity(new Intent(context, PreviewActivity.class)
                            .putParcelableArrayListExtra("selectedPlayers",selectedPlayers)
                            .putParcelableArrayListExtra("player_position",playerPositions)
                            .putExtra("teamNumber", -1)
                            .putExtra("totalPlayers", sportsData.getInt("max_players"))
                            .putExtra("maxCredit", sportsData.getInt("max_credits")));

                } catch (Exception e){
                    // Reached on any parse error or exception from startActivity; the retry reruns
                    // the whole request, not just the parsing.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, e.getMessage());
                    AppUtils.showLog(TAG, e.toString());

                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ViewTeam(teamID, teamNumber);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AppUtils.showLog(TAG, error.getMessage());
                AppUtils.showLog(TAG, error.toString());

                // Unauthorized or forbidden: show the server message and log the user out
                if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)){
                    // The body is read only when the server sent one; without it the user is
                    // logged out with no message.
                    if (error.networkResponse.data!=null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            AppUtils.showLog(TAG, body);
                            JSONObject jsonObject = new JSONObject(body);

                            // The toast shows only when the body parses and has a "message";
                            // the logout and login redirect below happen either way.
                            AppUtils.customToast(context,jsonObject.getString("message"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e){
                            AppUtils.showLog(TAG, e.getMessage());
                        }
                    }
                    // finishAffinity clears this task's activities, so Back cannot return to the
                    // leaderboard after logout; the cast requires the context to be an Activity.
                    session.LogOut();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity)context).finishAffinity();
                } else {
                    // Every other failure, including timeouts, no-connection errors and non-auth
                    // status codes, lands here.
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ViewTeam(teamID, teamNumber);
                        }
                    });
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built on each call, so a token change in the session is picked up by
                // a retried request.
                Map<String, String> header = new HashMap<>();

                header.put("Authorization",session.getUserAuth());

                AppUtils.showLog(TAG, header.keySet()+"");

                return header;
            }
        };

        // Caching is off so each preview reads the current lineup from the server and not a stored
        // response.
        request.setShouldCache(false);
        // Volley's default 2.5 s timeout with one retry. The backoff multiplier of 1 doubles the
        // timeout for the retry, so a stalled server ends in the retry prompt.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley runs the request on its own threads and delivers both listeners on the main
        // thread, so the UI calls in them are allowed.
        requestQueue.add(request);
    }

    /**
     * Loads the user's teams for the current match and challenge through Retrofit and opens
     * ChooseTeamActivity with switchTeam set to true, passing the teams, sport data, team limit
     * and league id. The callbacks dismiss the shared progress dialog, and any failure offers a
     * retry with the same three arguments.
     */
    void MyTeams(String challenge_id, int max_teams,String leagueID){

        ApiClient.getClient().create(ApiInterface.class).getMyTeams(session.getUserAuth(),gv.getMatch_key(),challenge_id).enqueue(new Callback<TeamsGetSet>() {
            @Override
            public void onResponse(Call<TeamsGetSet> call, final retrofit2.Response<TeamsGetSet> response) {

                progressDialog.dismiss();

                try {

                    // Only status 200 opens the chooser; a null body or null data throws
                    // NullPointerException, which the catch below turns into a retry prompt.
                    if (response.code() == 200) {
                        ArrayList<TeamsGetSet> teams = response.body().getData().getPlayers();
                        SportsData sportsData  = response.body().getData().getSport_category();
                        context.startActivity(new Intent(context, ChooseTeamActivity.class)
                                .putExtra("challenge_id",challenge_id)
                                .putParcelableArrayListExtra("teams",teams)
                                .putExtra("sportsData",sportsData)
                                .putExtra("maxTeams",max_teams)
                                .putExtra("leagueID",leagueID)
                                .putExtra("switchTeam",true));

                    } else if (response.code()==401){
                        // Unlike ViewTeam, only 401 logs out here; a 403 takes the retry branch
                        // below.
                        AppUtils.customToast(context,"Session timeout...");
                        session.LogOut();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity)context).finishAffinity();
                    } else {
                        // Any status other than 200 or 401 offers a retry.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MyTeams(challenge_id,max_teams,leagueID);
                            }
                        });
                    }
                } catch (Exception e){
                    // Exceptions from reading the body or starting the activity end here and offer
                    // the same retry as a failed status.
                    AppUtils.showLog(TAG, e.getMessage());

                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MyTeams(challenge_id,max_teams,leagueID);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<TeamsGetSet> call, Throwable t) {

                // onFailure covers requests that got no HTTP response, such as network errors or a
                // body that could not be converted to TeamsGetSet.
                progressDialog.dismiss();

                AppUtils.showLog(TAG, t.getMessage());
                AppUtils.showLog(TAG, t.toString());

                AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyTeams(challenge_id,max_teams,leagueID);
                    }
                });
            }
        });
    }

    /**
     * Holds the four row views, looked up once when the holder is created so each bind reuses
     * them.
     */
    class LeaderboardViewHolder extends RecyclerView.ViewHolder{

        CircleImageView userImage;
        TextView teamName, teamNumber;
        ImageView switchTeam;

        public LeaderboardViewHolder(@NonNull View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.userImage);
            teamName = itemView.findViewById(R.id.teamName);
            teamNumber = itemView.findViewById(R.id.teamNumber);
            switchTeam = itemView.findViewById(R.id.switchTeam);
        }
    }
}
