/*
 * Shows a live contest leaderboard as a RecyclerView list, one row per team with its picture,
 * name, team number, points, rank and a winnings or winning-zone label. Tapping a row fetches that
 * team's squad over HTTP and opens PreviewActivity with it. The constructor builds what ViewTeam
 * shares: the session for the auth header and logout, the application-wide GlobalVariables for the
 * match key, one progress dialog and a request queue. The reply is parsed into player and position
 * lists passed as parcelable extras. Parse errors and most network failures offer a retry of the
 * same call, while a 401 or 403 reply ends the session.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Activity.PreviewActivity;
import com.selnerel.Beatmysquad.Pojo.LiveLeaderboardGetSet;
import com.selnerel.Beatmysquad.Pojo.PlayerPosition;
import com.selnerel.Beatmysquad.Pojo.PlayersGetSet;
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

public class LeaderboardLiveAdapter extends RecyclerView.Adapter<LeaderboardLiveAdapter.LeaderboardViewHolder> {
    String TAG = "LeaderboardLiveAdapter";
    ArrayList<LiveLeaderboardGetSet> list;
    Context context;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    GlobalVariables gv;
    ConnectionDetector cd;
    /**
     * Rank threshold used when a row has no winnings: a rank at or below it is labelled as in the
     * winning zone.
     */
    int Totalwinners;
    UserSessionManager session;

    /**
     * The list is stored as given, so a caller that changes it must notify the adapter. The
     * application object must be a GlobalVariables, or the cast throws. The one progress dialog
     * and queue made here serve every row's request.
     */
    public LeaderboardLiveAdapter(Context context, ArrayList<LiveLeaderboardGetSet> list, int winners) {
        this.context = context;
        this.list = list;
        this.Totalwinners = winners;
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);
        requestQueue = Volley.newRequestQueue(context);
        gv = (GlobalVariables) context.getApplicationContext();
    }

    @NonNull
    @Override
    public LeaderboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because RecyclerView attaches
        // rows itself.
        return new LeaderboardLiveAdapter.LeaderboardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_leaderboard_single, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardViewHolder holder, int position) {
        // Both click handlers below reuse the bound position. Any change to the list must be
        // followed by a rebind, or a tap opens the team of whatever row now sits at that index.
        // An empty image string skips loading. getImage must not return null, since equals is
        // called on it.
        if (!list.get(position).getImage().equals(""))
            Picasso.get().load(list.get(position).getImage()).into(holder.userImage);
        holder.teamName.setText(list.get(position).getTeam());
        // Team number 3, for example, shows as "T3".
        holder.teamNumber.setText("T" + list.get(position).getTeamnumber());
        holder.points.setText(list.get(position).getPoints() + " Pts");
        // Rank is shown with a leading "#" and is also compared numerically with Totalwinners
        // below.
        holder.rank.setText("#" + list.get(position).getRank());
        // A nonzero winning amount always takes precedence over the rank check. With Totalwinners
        // 10, a zero-winnings team at rank 7 shows "In Winning Zone" and one at rank 12 shows no
        // label.
        if (list.get(position).getWinningamount() != 0.0) {
            holder.winningAmount.setVisibility(View.VISIBLE);
            holder.winningAmount.setText("Won ₹" + list.get(position).getWinningamount());
        } else {
            if (list.get(position).getRank() <= Totalwinners) {
                holder.winningAmount.setVisibility(View.VISIBLE);
                holder.winningAmount.setText("In Winning Zone");
            } else {
                // Hiding is needed because rows are recycled: a view reused from a winning row
                // would otherwise keep its old label.
                holder.winningAmount.setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the retry button calls ViewTeam without checking the connection
                // again. A request that still fails then ends in the error listener's own retry
                // prompt.
                if (cd.isConnectingToInternet())
                    ViewTeam(list.get(position).getTeamid(), list.get(position).getTeamnumber());
                else
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ViewTeam(list.get(position).getTeamid(), list.get(position).getTeamnumber());
                        }
                    });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so it changes as soon as the caller
        // changes the list.
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row so that binding only sets their contents.
     */
    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        TextView teamName, teamNumber, points, rank, winningAmount;

        public LeaderboardViewHolder(@NonNull View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.userImage);
            teamName = itemView.findViewById(R.id.teamName);
            teamNumber = itemView.findViewById(R.id.teamNumber);
            points = itemView.findViewById(R.id.points);
            rank = itemView.findViewById(R.id.rank);
            winningAmount = itemView.findViewById(R.id.winningAmount);
        }
    }

    /**
     * The dialog is shown before the request and dismissed on each outcome: success, parse failure
     * and network error. Query values are concatenated as they are, so the team id must already be
     * URL-safe. Only the URL uses teamnumber.
     */
    void ViewTeam(final String teamid, final int teamnumber) {
        progressDialog.show();
        String url = Constant.base_url + Constant.viewTeam + "?matchkey=" + gv.getMatch_key() + "&teamid=" + teamid + "&teamnumber=" + teamnumber;
        AppUtils.showLog(TAG, url);
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing begins, so the dialog is gone even if the
                            // activity launch below succeeds.
                            progressDialog.dismiss();
                            AppUtils.showLog(TAG, response);
                            JSONObject squad = new JSONObject(response);
                            JSONObject data = squad.getJSONObject("data");
                            JSONArray players = data.getJSONArray("players");
                            ArrayList<PlayersGetSet> SelectedPlayerList = new ArrayList<>();
                            // Every player entry must have each key read here. A missing key or a
                            // wrong type throws JSONException, which lands in the catch below and
                            // offers a retry rather than a partial squad.
                            for (int l = 0; l < players.length(); l++) {
                                JSONObject eachteam = players.getJSONObject(l);
                                PlayersGetSet pgs = new PlayersGetSet();
                                pgs.setTeam(eachteam.getString("team"));
                                pgs.setTeamname(eachteam.getString("teamname"));
                                pgs.setPoints(eachteam.getDouble("points"));
                                // The role string fills both the position_new and role fields.
                                pgs.setPosition_new(eachteam.getString("role"));
                                pgs.setRole(eachteam.getString("role"));
                                pgs.setCredit(eachteam.getDouble("credit"));
                                pgs.setId(eachteam.getString("id"));
                                pgs.setName(eachteam.getString("name"));
                                pgs.setPlayingstatus(eachteam.getInt("playingstatus"));
                                pgs.setImage(eachteam.getString("image"));
                                // Only a value of exactly 1 marks the captain, and any other
                                // integer clears the flag. Vice-captain works the same way.
                                if (eachteam.getInt("captain") == 1) {
                                    pgs.setCaptain(true);
                                } else {
                                    pgs.setCaptain(false);
                                }
                                if (eachteam.getInt("vicecaptain") == 1) {
                                    pgs.setVicecaptain(true);
                                } else {
                                    pgs.setVicecaptain(false);
                                }
                                pgs.setPoints(eachteam.getDouble("points"));
                                pgs.setPlayingstatus(eachteam.getInt("playingstatus"));
                                SelectedPlayerList.add(pgs);
                            }
                            // The sport category supplies the position rules and the team limits
                            // that PreviewActivity receives alongside the players.
                            JSONObject sport_category = data.getJSONObject("sport_category");
                            JSONArray player_positions = sport_category.getJSONArray("player_positions");
                            ArrayList<PlayerPosition> playerPositions = new ArrayList<>();
                            // Each position carries its code, short and full names, and the
                            // minimum and maximum number of players a team may have in it.
                            for (int i = 0; i < player_positions.length(); i++) {
                                PlayerPosition pp = new PlayerPosition();
                                JSONObject eachPosition = player_positions.getJSONObject(i);
                                pp.setCode(eachPosition.getString("code"));
                                pp.setName(eachPosition.getString("name"));
                                pp.setFull_name(eachPosition.getString("fullname"));
                                pp.setMin_players_per_team(eachPosition.getInt("min_players_per_team"));
                                pp.setMax_players_per_team(eachPosition.getInt("max_players_per_team"));
                                playerPositions.add(pp);
                            }
                            // The teamNumber extra is always 0 here, whatever team was tapped.
                            // totalPlayers and maxCredit are read from sport_category with getInt.
                            context.startActivity(new Intent(context, PreviewActivity.class)
                                    .putParcelableArrayListExtra("selectedPlayers", SelectedPlayerList)
                                    .putParcelableArrayListExtra("player_position", playerPositions)
                                    .putExtra("teamNumber", 0)
                                    .putExtra("totalPlayers", sport_category.getInt("max_players"))
                                    .putExtra("maxCredit", sport_category.getInt("max_credits"))
                            );
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            AppUtils.showLog(TAG, e.getMessage());
                            AppUtils.showLog(TAG, e.toString());
                            AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ViewTeam(teamid, teamnumber);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppUtils.showLog(TAG, error.getMessage());
                        AppUtils.showLog(TAG, error.toString());
                        // A 401 or 403 reply logs the user out, showing the "message" of a JSON
                        // body, and context must be an Activity for finishAffinity. Other
                        // failures, including those with no network response, such as a timeout,
                        // offer a retry of the same request.
                        if (error.networkResponse != null
                                && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                            // Logout below goes ahead even when the body is missing or is not JSON
                            // with a "message" field. In those cases no toast is shown.
                            if (error.networkResponse.data != null) {
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                    AppUtils.showLog(TAG, body);
                                    JSONObject err = new JSONObject(body);
                                    AppUtils.customToast(context, err.getString("message"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    AppUtils.showLog(TAG, e.getMessage());
                                }
                            }
                            session.LogOut();
                            // The login screen is started before finishAffinity closes this
                            // activity and the ones beneath it in its task, so the user lands on
                            // login.
                            context.startActivity(new Intent(context, LoginActivity.class));
                            ((Activity) context).finishAffinity();
                        } else {
                            AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ViewTeam(teamid, teamnumber);
                                }
                            });
                        }
                    }
                }) {
            // The Authorization value is sent as stored in the session, with no prefix added here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", session.getUserAuth());
                return params;
            }
        };
        // Caching is off so that each tap fetches the squad from the server instead of reusing an
        // earlier reply.
        mStringRequest.setShouldCache(false);
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        // Volley raises the timeout on each retry by adding the current timeout times the
        // multiplier, so 2.5 s becomes 5 s and a stalled server ends in the retry prompt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        mStringRequest.setRetryPolicy(policy);
        // Volley sends the request asynchronously and delivers both listeners on the main thread,
        // where they can touch the dialog and start activities.
        requestQueue.add(mStringRequest);
    }
}
