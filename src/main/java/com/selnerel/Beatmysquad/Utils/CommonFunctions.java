/*
 * Wraps the app's signed-in server calls for contests, logout and invite sharing, plus shared
 * handling for failed Volley and Retrofit replies. Each request method either shows a progress
 * dialog or first checks connectivity, then sends a Volley StringRequest carrying the session's
 * Authorization header. A reply either updates the UI or opens a retry dialog, and that dialog
 * calls the same method again with the same arguments. CheckBalance leads into JoinContest: its
 * confirmation dialog calls JoinContest when the usable balance covers the fee. A 401 in any
 * request method clears the session, opens LoginActivity and finishes the activity stack through a
 * cast, so the Context passed in must be an Activity.
 */
package com.selnerel.Beatmysquad.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.Activity.WalletActivity;
import com.selnerel.Beatmysquad.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunctions {
    /**
     * Log tag for Logout, shareContestCode and the two error helpers; CheckBalance, switchTeam and
     * JoinContest take their own TAG parameter, which shadows this field inside them.
     */
    static String TAG = "CommonFunctions";

    /**
     * Asks the server what the user can spend on one contest and shows a join confirmation with
     * the entry fee, the bonus and the amount to pay. teamCount goes into the query as
     * total_team_count. teamId, matchkey and toFinish are not used here and are only forwarded to
     * JoinContest when the user confirms. Both listeners dismiss the progress dialog first, so it
     * does not outlive the request.
     */
    public static void CheckBalance(
            final Context context,
            String challenge_id,
            final String teamId,
            int teamCount,
            RequestQueue requestQueue,
            final UserSessionManager session,
            String TAG,
            boolean toFinish,
            final String matchkey
    ) {

        ProgressDialog dialog = AppUtils.getProgressDialog(context);
        dialog.show();
        // Values are concatenated into the query without encoding, so challenge_id must already be
        // URL-safe; an id of 12 and 3 teams give base_url +
        // "getusablebalance?challengeid=12&total_team_count=3".
        String getUsableBalance_url = Constant.base_url + Constant.getUsableBalance +
                "?challengeid=" + challenge_id + "&total_team_count=" +teamCount;

        AppUtils.showLog(TAG, getUsableBalance_url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getUsableBalance_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.showLog(TAG, response);
                dialog.dismiss();
                try {
                    JSONObject mainOBJ = new JSONObject(response);

                    final Dialog confirmDialog = new Dialog(context);
                    confirmDialog.setContentView(R.layout.dialog_contest_join);

                    // A reply without a data object, or data without entryfee, bonus or
                    // usablebalance, throws JSONException and reaches the catch below, which
                    // offers a retry.
                    JSONObject data = mainOBJ.getJSONObject("data");

                    ((TextView) confirmDialog.findViewById(R.id.entryFee)).setText("₹ " + data.getString("entryfee"));
                    ((TextView) confirmDialog.findViewById(R.id.cashBonus)).setText("₹ " + data.getString("bonus"));

                    // The payable amount is fee minus bonus: a fee of 50 and a bonus of 10 give
                    // 40.0, shown as "₹ 40.0" because a double is concatenated into the text.
                    double toPayAmount = data.getDouble("entryfee") - data.getDouble("bonus");
                    // The join decision compares the usable balance with the whole entry fee
                    // rather than with toPayAmount: a balance of 30 and a fee of 50 give -20.
                    double differencePayment = data.getDouble("usablebalance") - data.getDouble("entryfee");

                    (confirmDialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });

                    ((TextView) confirmDialog.findViewById(R.id.toPay)).setText("₹ " + toPayAmount);
                    // Both branches close the dialog before acting, so a second tap cannot reach
                    // this listener again.
                    confirmDialog.findViewById(R.id.btnJoinContest).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // A difference of zero or more joins. A balance of 50 against an
                            // entry fee of 50 gives 0 and joins; anything less opens the wallet.
                            if (differencePayment >= 0) {
                                CommonFunctions.JoinContest(context, teamId, challenge_id, requestQueue, session, TAG, toFinish, matchkey);
                            } else {
                                // The wallet screen opens on top of the current one; no join is
                                // attempted, so the user must start the flow again after adding
                                // money.
                                context.startActivity(new Intent(context, WalletActivity.class));
                            }
                        }
                    });
                    // With the dialog not cancelable, neither the back key nor an outside tap
                    // closes it; only the close view or the join button does.
                    confirmDialog.setCancelable(false);
                    // Clears the default window background and stretches the dialog to the full
                    // screen width, with its height following the content.
                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getColor(R.color.transparent)));
                    confirmDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    confirmDialog.show();
                } catch (Exception e) {
                    // Any failure while reading the reply or building the dialog is logged, and
                    // the retry repeats the whole balance query with the same arguments.
                    AppUtils.showLog(TAG, e.getMessage());
                    AppUtils.showLog(TAG, e.toString());
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckBalance(context, challenge_id, teamId, teamCount, requestQueue, session, TAG, toFinish, matchkey);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                AppUtils.showLog(TAG, error.getMessage());
                AppUtils.showLog(TAG, error.toString());
                // Only a 401 ends the session here; every other failure, including a timeout that
                // has no networkResponse, keeps the session and offers a retry.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppUtils.customToast(context, "Session timeout...");
                    session.LogOut();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finishAffinity();
                } else {
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckBalance(context, challenge_id, teamId, teamCount, requestQueue, session, TAG, toFinish, matchkey);
                        }
                    });
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it performs the request, so the Authorization value comes
                // from the session at send time, including on a retry.
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Accept", "application/json");
                header.put("Authorization", session.getUserAuth());
                return header;
            }
        };
        // Turning off Volley's response cache means each call reaches the server for a current
        // balance.
        stringRequest.setShouldCache(false);
        // Volley's default timeout of 2.5 s and one retry, which a backoff multiplier of 1.0 gives
        // twice that time, so a stalled server ends in the retry prompt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a request to put a different team on an existing contest entry, identified by joinID.
     * On success it toasts the server's message and finishes the calling Activity. When the
     * success flag is false, it shows the server's message and leaves the screen open. All four
     * ids go in the form body.
     */
    public static void switchTeam(final String match_key, final Context context, final String teamID, final String joinID, final String challenge_id, RequestQueue requestQueue, UserSessionManager session, String TAG) {
        ProgressDialog dialog = AppUtils.getProgressDialog(context);
        dialog.show();
        String switchTeam_url = Constant.base_url + Constant.switchTeam;
        AppUtils.showLog(TAG, switchTeam_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, switchTeam_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                AppUtils.showLog(TAG, "response : " + response);
                try {
                    JSONObject mainOBJ = new JSONObject(response);
                    // success must be present; a reply without it throws and goes to the retry
                    // prompt, the same as a malformed body.
                    boolean is_success = mainOBJ.getBoolean("success");

                    if (is_success) {
                        AppUtils.customToast(context, mainOBJ.getString("message"));
                        ((Activity) context).finish();
                    } else {
                        AppUtils.showError(context, mainOBJ.getString("message"));
                    }
                } catch (Exception e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    AppUtils.showLog(TAG, e.toString());
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchTeam(match_key, context, teamID, joinID, challenge_id, requestQueue, session, TAG);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                AppUtils.showLog(TAG, error.getMessage());
                AppUtils.showLog(TAG, error.toString());
                // Same session handling as CheckBalance: a 401 logs out and returns to login, and
                // anything else offers to resend the same switch.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppUtils.customToast(context, "Session timeout...");
                    session.LogOut();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finishAffinity();
                } else {
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchTeam(match_key, context, teamID, joinID, challenge_id, requestQueue, session, TAG);
                        }
                    });
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Accept", "application/json");
                header.put("Authorization", session.getUserAuth());
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("challengeid", challenge_id);
                params.put("matchkey", match_key);
                params.put("joinid", joinID);
                params.put("teamid", teamID);
                AppUtils.showLog("Params", params.toString());
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // The initial timeout is 0 ms, and each retry grows it by the current timeout times the
        // backoff, so it stays 0 for the one retry that DEFAULT_MAX_RETRIES allows.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the chosen team into a contest; selectedTeams is sent as the teamid field. On success
     * with data.is_private equal to 1, it builds an invite text and opens a share chooser, and
     * then, if toFinish is set, finishes the calling Activity. When the success flag is false, it
     * shows the server's message.
     */
    public static void JoinContest(
            final Context context,
            final String selectedTeams,
            final String challenge_id,
            RequestQueue requestQueue,
            UserSessionManager session,
            String TAG,
            boolean toFinish, String matchkey
    ) {

        ProgressDialog dialog = AppUtils.getProgressDialog(context);
        dialog.show();
        String joinleauge_url = Constant.base_url + Constant.joinContest;
        AppUtils.showLog(TAG, joinleauge_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, joinleauge_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                AppUtils.showLog(TAG, "response : " + response);
                try {
                    JSONObject mainOBJ = new JSONObject(response);

                    boolean is_success = mainOBJ.getBoolean("success");

                    if (is_success) {
                        JSONObject data = mainOBJ.getJSONObject("data");
                        // is_private is read with getInt, so it must be present in data, or the
                        // catch offers a retry; 0 or any value other than 1 skips sharing.
                        if (data.getInt("is_private") == 1) {
                            // The application object must be GlobalVariables for this cast; it
                            // supplies the two team names of the current match.
                            GlobalVariables gv = (GlobalVariables) context.getApplicationContext();
                            // String.replace substitutes every occurrence of each placeholder as
                            // plain text, and the reply's refercode fills %inviteCode%.
                            String toSend = Constant.contestShareMessage
                                    .replace("%TeamName%", session.getTeamName())
                                    .replace("%Team1%", gv.getTeam1_name())
                                    .replace("%Team2%", gv.getTeam2_name())
                                    .replace("%AppName%", context.getString(R.string.app_name))
                                    .replace("%inviteCode%", data.getString("refercode"));
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, toSend);
                            sendIntent.setType("text/plain");
                            // createChooser shows the app picker every time instead of reusing a
                            // default share target.
                            context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                        }
                        // This runs after the chooser is started, so the share sheet still opens
                        // when the calling screen finishes.
                        if (toFinish) {
                            ((Activity) context).finish();
                        }
                    } else {
                        // The server's message is shown and the screen stays open, so the user can
                        // pick another team or leave.
                        AppUtils.showError(context, mainOBJ.getString("message"));
                    }
                } catch (Exception e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    AppUtils.showLog(TAG, e.toString());
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JoinContest(context, selectedTeams, challenge_id, requestQueue, session, TAG, toFinish, matchkey);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                AppUtils.showLog(TAG, error.getMessage());
                AppUtils.showLog(TAG, error.toString());
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppUtils.customToast(context, "Session timeout...");
                    session.LogOut();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finishAffinity();
                } else {
                    AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JoinContest(context, selectedTeams, challenge_id, requestQueue, session, TAG, toFinish, matchkey);
                        }
                    });
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Accept", "application/json");
                header.put("Authorization", session.getUserAuth());
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("matchkey", matchkey);
                params.put("challengeid", challenge_id);
                params.put("teamid", selectedTeams);
                AppUtils.showLog("Params", params.toString());
                return params;
            }
        };
        // The same policy as switchTeam: a 0 ms initial timeout that the one retry keeps at 0.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Offers three choices: the positive button logs out this device with type "device", the
     * negative button logs out everywhere with type "all", and the neutral button only closes the
     * dialog.
     */
    public static void Logout_options(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Log Out");
        alert.setPositiveButton("Logout from this device", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Logout("device", context);
            }
        });
        alert.setNegativeButton("Logout from all devices", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Logout("all", context);
            }
        });
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Checks connectivity first; when offline, it shows the no-internet bar, whose action calls
     * Logout again with the same type. When online, it sends a GET to the logout endpoint with
     * type and the notification token in the query string. Any successful reply, whatever its
     * body, clears the local session, opens LoginActivity and finishes the activity stack.
     */
    static void Logout(final String type, final Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        final UserSessionManager session = new UserSessionManager(context);
        // A new request queue is created on each call instead of taking one from the caller.
        RequestQueue queue = Volley.newRequestQueue(context);
        if (cd.isConnectingToInternet()) {
            // The token is read from the session at call time and appended without encoding.
            String Logout_url = Constant.base_url + Constant.logOut + "?type=" + type + "&device_token=" + session.getNotificationToken();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, Logout_url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    AppUtils.showLog(TAG, response);
                    session.LogOut();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finishAffinity();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());
                    // A 401 or 403 is treated as already signed out. The server's message is shown
                    // when the error body parses as JSON, and the local session is cleared anyway.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, responseBody);
                                JSONObject data = new JSONObject(responseBody);
                                AppUtils.customToast(context, data.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        // Other failures, including those with no networkResponse at all, keep the
                        // session and offer to retry the same logout type.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logout(type, context);
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    params.put("device_token", session.getNotificationToken());
                    AppUtils.showLog(TAG, "Params : " + params.toString());
                    return params;
                }
            };
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar bar) {
                    Logout(type, context);
                }
            });
        }
    }

    /**
     * Asks the server for a share link for a contest code, fills the invite template with the team
     * names, the app name, the link and the code, then opens a share chooser. Connectivity is
     * checked first, as in Logout, and no progress dialog is shown while the request runs. When
     * the success flag is false, it shows the server's message.
     */
    public static void shareContestCode(final Context context, final String code) {
        ConnectionDetector cd = new ConnectionDetector(context);
        final UserSessionManager session = new UserSessionManager(context);
        RequestQueue queue = Volley.newRequestQueue(context);
        // The application object must be GlobalVariables; its team names fill %Team1% and %Team2%
        // in the message.
        GlobalVariables gv = (GlobalVariables) context.getApplicationContext();
        if (cd.isConnectingToInternet()) {
            // The code is appended without encoding, so it must be URL-safe as given.
            String sendLinkUrl = Constant.base_url + Constant.sendLinkUrl + "?code=" + code;
            AppUtils.showLog(TAG, "Url : " + sendLinkUrl);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, sendLinkUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    AppUtils.showLog(TAG, response);
                    try {

                        JSONObject resp = new JSONObject(response);
                        if (resp.getBoolean("success")) {
                            JSONObject data = resp.getJSONObject("data");
                            // data.url is read both here and in the message; a reply without it
                            // throws and goes to the retry prompt.
                            AppUtils.showLog(TAG, "data.getString(\"url\") : " + data.getString("url"));
                            String toSend = Constant.contestShareMessage
                                    .replace("%TeamName%", session.getTeamName())
                                    .replace("%Team1%", gv.getTeam1_name())
                                    .replace("%Team2%", gv.getTeam2_name())
                                    .replace("%AppName%", context.getString(R.string.app_name))
                                    .replace("%url_share%", data.getString("url"))
                                    .replace("%inviteCode%", code);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, toSend);
                            sendIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                        } else {
                            AppUtils.showError(context, resp.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply offers a retry of the whole call, as a failed one does.
                        AppUtils.showLog(TAG, e.getMessage());
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareContestCode(context, code);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());
                    // Same handling as logout: 401 or 403 clears the session, showing the message
                    // of a JSON body. Other errors offer a retry of the whole call.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, responseBody);
                                JSONObject data = new JSONObject(responseBody);
                                AppUtils.customToast(context, data.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareContestCode(context, code);
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }
            };
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar bar) {
                    shareContestCode(context, code);
                }
            });
        }
    }

    /**
     * For a failed Volley request of a signed-in screen: 401/403 ends the session with the
     * server's message; a reply with another message shows it; anything else offers the retry.
     */
    public static void onVolleyError(Activity activity, VolleyError error, DialogInterface.OnClickListener retry) {
        AppUtils.showLog(TAG, error.toString());
        // Without a response body, as on a timeout or with no connection, it goes straight to the
        // retry prompt.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                AppUtils.showLog(TAG, body);
                // A body that is not JSON or has no message throws, is logged, and falls through
                // to the retry, even for 401 or 403; a 401 with an HTML body keeps the session and
                // offers a retry.
                String message = new JSONObject(body).getString("message");
                if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                    AppUtils.customToast(activity, message);
                    new UserSessionManager(activity).LogOut();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finishAffinity();
                } else {
                    // A non-auth status that has a message, such as a 422 with {"message":"Invalid
                    // team"}, shows that text and gives no retry.
                    AppUtils.showError(activity, message);
                }
                // Returning here means a parsed message is never followed by the retry prompt as
                // well.
                return;
            } catch (UnsupportedEncodingException | JSONException e) {
                AppUtils.showLog(TAG, e.getMessage());
            }
        }
        AppUtils.showRetryOption(activity, retry);
    }

    /**
     * For a Retrofit reply other than 200: 401/403 ends the session and toasts the server's
     * {"error":{"message"}}; anything else offers the retry.
     */
    public static void onApiError(Context context, retrofit2.Response<?> response, DialogInterface.OnClickListener retry) {
        // The status is checked before the body is read; for 401 or 403, the session is cleared
        // and LoginActivity started before the toast is raised. The cast requires context to be an
        // Activity.
        if (response.code() == 401 || response.code() == 403) {
            new UserSessionManager(context).LogOut();
            context.startActivity(new Intent(context, LoginActivity.class));
            ((Activity) context).finishAffinity();
            try {
                // Expects an error body shaped as {"error":{"message":...}}, nested unlike the
                // top-level message that the Volley helpers read; a body of another shape is
                // logged and no toast appears.
                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                AppUtils.customToast(context, jsonObject.getJSONObject("error").getString("message"));
            } catch (JSONException | IOException e) {
                AppUtils.showLog(TAG, e.getMessage());
            }
        } else {
            // Every other code, including server errors, offers the retry without reading the
            // body.
            AppUtils.showRetryOption(context, retry);
        }
    }
}
