/*
 * Runs the home screen: a tab pager with one SportUpcomingFragment per game, a navigation drawer
 * and a bottom bar that open other screens, and deep links that open contest joining. The game and
 * banner lists live in static Constant fields. onCreate builds the tabs from those lists. onResume
 * fetches app data only while the game list is null or empty, and that fetch rebuilds the tabs
 * through getGameType. onResume also refreshes the user profile into UserSessionManager on every
 * visit, and a 401 or 403 reply logs the user out. Both requests go through the one RequestQueue
 * created in onCreate and stopped in onDestroy.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Fragment.SportUpcomingFragment;
import com.selnerel.Beatmysquad.Pojo.bannerGetSet;
import com.selnerel.Beatmysquad.Pojo.gamesGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.GlobalVariables;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime class's simple name, passed to every AppUtils.showLog call
     * here.
     */
    String TAG = getClass().getSimpleName();

    TabLayout tab_layout;
    ViewPager viewPager;
    CardView addbalancecard;
    DrawerLayout drawer;
    CircleImageView userImage, userImage_sidelist;
    TextView userName_sidelist, mobileNumber;

    ArrayList<bannerGetSet> banners;
    UserSessionManager session;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    GlobalVariables gv;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        tab_layout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        addbalancecard = findViewById(R.id.addbalancecard);
        banners = Constant.listBanners;
        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        // One dialog shared by every getUserDetails call; it is shown before each request and
        // dismissed in both the success and error listeners.
        progressDialog = AppUtils.getProgressDialog(this);
        // The queue belongs to this activity and is stopped in onDestroy, so requests still
        // waiting then are not dispatched.
        requestQueue = Volley.newRequestQueue(this);
        gv = (GlobalVariables) getApplicationContext();

        // Handles a link that launched this activity; onNewIntent handles links delivered to an
        // instance that already exists.
        Uri uri = getIntent().getData();
        if (uri != null) {
            DeepLink(uri);
        }

        addbalancecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AddCashActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Drawer entries below close the drawer before starting their screen, so it is closed when
        // the user comes back.
        drawer = findViewById(R.id.drawer);
        userImage = findViewById(R.id.userImage);
        userImage_sidelist = findViewById(R.id.userImage_sidelist);
        userName_sidelist = findViewById(R.id.userName_sidelist);
        mobileNumber = findViewById(R.id.mobileNumber);

        // The avatar in the top bar is the only control here that opens the drawer, from the start
        // edge.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        findViewById(R.id.kyc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, VerifyActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, WalletActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.addCashTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, AddCashActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, InviteFriendsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.editProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.seriesLeaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, SeriesLeaderboardActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Logout is handed to CommonFunctions with this activity as context; the drawer is closed
        // first, as for the other entries.
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                CommonFunctions.Logout_options(HomeActivity.this);
            }
        });

        TextView version = findViewById(R.id.version);
        // The app's own package is always installed while it runs, so the checked exception is
        // rethrown unchecked instead of being handled.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            version.setText("Version : " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        findViewById(R.id.myMatchesLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MyMatchesActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.profileLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.moreLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MoreActivity.class);
                startActivity(intent);
            }
        });

        // Tints the home item of the bottom bar with the primary colour to mark it as the current
        // screen.
        ImageView homeIcon = findViewById(R.id.homeIcon);
        TextView homeText = findViewById(R.id.homeText);

        homeIcon.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
        homeText.setTextColor(getColor(R.color.colorPrimary));

        // Builds the tabs at once from the lists already held in Constant; getAppData calls this
        // again when fresh data arrives.
        getGameType();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so pending requests do not run after the activity is gone.
        requestQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so balances and verification flags changed on other screens are
        // shown on return.
        getUserDetails();

        // Constant.listGames is static, so once a fetch fills it, later resumes and new instances
        // in the same process skip this request.
        if (Constant.listGames == null || Constant.listGames.size() == 0) {
            getAppData();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            DeepLink(uri);
        }
    }

    /**
     * Opens the screen named by a link's path. A logged-out user is sent to login instead, and
     * finishAffinity clears the task so Back cannot return to it. For a path of joincontest/ABC12
     * the segments are ["joincontest", "ABC12"], and JoinByCodeActivity starts with challenge_code
     * "ABC12".
     */
    void DeepLink(Uri uri) {
        if (!session.checkUserLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finishAffinity();
            return;
        }

        // A link with no path segments opens nothing.
        if (uri.getPathSegments() == null || uri.getPathSegments().size() == 0)
            return;

        List<String> params = uri.getPathSegments();

        for (String param : params) {
            Log.i("params_deeplink", "Params is : " + param);
        }

        // Only the first segment selects the action; any other value matches no case and nothing
        // is started.
        switch (params.get(0)) {
            case "joincontest":
                // A link with no code after the segment is ignored, like an unknown action.
                if (params.size() > 1) {
                    String code = params.get(1);
                    startActivity(new Intent(this, JoinByCodeActivity.class).putExtra("challenge_code", code));
                }
                break;
        }
    }

    /**
     * Rebuilds the pager from Constant.listGames. The tab strip is hidden when there are zero or
     * one games, and each call installs a new adapter in place of the old pages.
     * setupWithViewPager then recreates the tabs from the adapter's page titles, and each game's
     * icon is loaded in the background onto its tab.
     */
    void getGameType() {

        ArrayList<gamesGetSet> type = Constant.listGames;
        ArrayList<bannerGetSet> banners = Constant.listBanners;

        tab_layout.setVisibility(type.size() <= 1 ? View.GONE : View.VISIBLE);

        viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager(), type, banners));
        tab_layout.setupWithViewPager(viewPager);

        Constant.listGames = type;

        // Load each game's icon and set it on the matching tab
        for (int i = 0; i < type.size(); i++) {
            // The ImageView is never added to a layout; it only serves as a Picasso target so the
            // loaded drawable can be read back.
            ImageView iv = new ImageView(this);
            // A final copy of the index, because the anonymous callback below can only capture
            // effectively final locals.
            int finalI = i;

            AppUtils.showLog(TAG, "Image : " + i + "     " + type.get(finalI).getImage());
            AppUtils.showLog(TAG, "Image : " + i + "     " + type.get(finalI).getImage());
            Picasso.get().load(type.get(i).getImage()).into(iv, new Callback() {
                @Override
                public void onSuccess() {
                    // The tab index matches the game index because the tabs were created in
                    // adapter order from this same list.
                    tab_layout.getTabAt(finalI).setIcon(iv.getDrawable());
                }

                @Override
                public void onError(Exception e) {

                }
            });

        }

    }

    /**
     * Fetches the profile with the stored auth token and copies every field into the session, then
     * updates the avatar and the drawer header. Fields are stored one by one, so a missing key
     * stops partway. For example, if "gender" is absent, id through dob are already saved, gender
     * and the later fields keep their old values, and the avatar and header are not refreshed.
     */
    void getUserDetails() {

        // When offline no request is made and no dialog is shown; only the retry bar appears.
        if (cd.isConnectingToInternet()) {

            progressDialog.show();

            String url = Constant.base_url + Constant.userFullDetails;

            StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AppUtils.showLog(TAG, response);
                    progressDialog.dismiss();
                    try {

                        // The profile fields sit under the top-level "data" object; a reply
                        // without it throws straight into the catch below.
                        JSONObject object = new JSONObject(response).getJSONObject("data");

                        session.setUserID(object.getString("id"));
                        session.setTeamName(object.getString("team"));
                        session.setUserName(object.getString("name"));
                        session.setEmailAddress(object.getString("email"));
                        session.setUserImage(object.getString("image"));
                        session.setMobileNumber(object.getString("mobile"));
                        session.setState(object.getString("state"));
                        session.setPinCode(object.getString("pincode"));
                        session.setReferCode(object.getString("refer_code"));
                        session.setUserDOB(object.getString("dob"));
                        session.setGender(object.getString("gender"));
                        session.setAddress(object.getString("address"));
                        session.setCity(object.getString("city"));

                        session.setDepositBalance(object.getString("balance"));
                        session.setWinningBalance(object.getString("winning"));
                        session.setBonusBalance(object.getString("bonus"));

                        // Only the integer 1 counts as verified; any other number stores false.
                        if (object.getInt("mobile_verify") == 1) {
                            session.setMobileVerified(true);
                        } else {
                            session.setMobileVerified(false);
                        }

                        if (object.getInt("email_verify") == 1) {
                            session.setEmailVerified(true);
                        } else {
                            session.setEmailVerified(false);
                        }

                        // PAN, bank and Aadhaar states are stored as the raw server integers,
                        // unlike the two boolean flags above.
                        session.setPANVerified(object.getInt("pan_verify"));
                        session.setBankVerified(object.getInt("bank_verify"));
                        session.setAadharVerified(object.getInt("aadhar_verify"));

                        // An empty URL is skipped because Picasso rejects an empty path. Caching
                        // is turned off, so a new photo at the same URL is fetched again.
                        if (!session.getUserImage().equals("")) {
                            Picasso.get().load(session.getUserImage())
                                    .placeholder(R.drawable.default_user)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(userImage);
                        }

                        // The drawer header shows the team name, not the user's name.
                        userName_sidelist.setText(session.getTeamName());
                        mobileNumber.setText(session.getMobileNumber());

                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());

                    // A 401 or 403 ends the session: the server's message is shown when the body
                    // parses with a "message" key, the user is logged out and the task is cleared.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject jsonObject = new JSONObject(body);
                                AppUtils.customToast(HomeActivity.this, jsonObject.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                        finishAffinity();
                    } else {
                        // Any other failure, including a timeout or no response at all, offers a
                        // retry that reruns the whole request and shows the dialog again.
                        AppUtils.showRetryOption(HomeActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getUserDetails();
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", session.getUserAuth());

                    AppUtils.showLog("Header", headers.keySet().toString());
                    return headers;
                }

            };
            // Not cached, so every resume reads the profile from the server.
            sr.setShouldCache(false);

            // Volley's default timeouts, so a stalled server ends in the retry prompt.
            sr.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(sr);
        } else {
            // The Flashbar action reruns this method, which checks connectivity again before
            // sending.
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getUserDetails();
                }
            });
        }

    }

    /**
     * Supplies one SportUpcomingFragment per game, in list order, with each page titled by the
     * game's name. FragmentStatePagerAdapter asks for a new fragment whenever a page has to be
     * created again, so everything a page needs is passed in its arguments.
     */
    class SectionPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<gamesGetSet> type;
        ArrayList<bannerGetSet> banners;

        public SectionPagerAdapter(@NonNull FragmentManager fragmentManager, ArrayList<gamesGetSet> type, ArrayList<bannerGetSet> banners) {
            super(fragmentManager);
            this.type = type;
            this.banners = banners;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            SportUpcomingFragment upcomingFragment = new SportUpcomingFragment();
            Bundle args = new Bundle();
            // The game id goes in as a string; a game with id 2 becomes "2".
            args.putString("game_type", String.valueOf(type.get(position).getGameid()));
            // Every page gets the same full banner list.
            args.putParcelableArrayList("banners" , banners);
            upcomingFragment.setArguments(args);
            return upcomingFragment;
        }

        @Override
        public int getCount() {
            return type.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return type.get(position).getName();
        }

    }

    /**
     * Loads the app settings into Constant statics, then the games and banners, then rebuilds the
     * tabs. Unlike getUserDetails, it runs without a connectivity check or a progress dialog. A
     * missing key aborts the parse, and settings stored before it stay set. If the games list is
     * never assigned, it stays null or empty, so the next resume fetches again.
     */
    void getAppData() {
        String url = Constant.base_url + Constant.app_data;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.showLog(TAG, response);

                try {
                    JSONObject object = new JSONObject(response).getJSONObject("data");

                    Constant.AppReferText = object.getString("refermessage");
                    Constant.contestShareMessage = object.getString("contestsharemessage");
                    Constant.minWithdraw = object.getInt("minwithdraw");
                    Constant.maxWithdraw = object.getInt("maxwithdraw");
                    Constant.minAddCash = object.getInt("minadd");
                    Constant.supportMobile = object.getString("supportmobile");
                    Constant.supportEmail = object.getString("supportemail");
                    Constant.signupBonus = object.getString("signup_bonus");
                    Constant.referBonus = object.getString("refer_bonus");

                    // Each game needs all four keys; one missing key aborts the whole parse before
                    // any list is stored.
                    JSONArray games = object.getJSONArray("games");
                    ArrayList<gamesGetSet> listgames = new ArrayList<>();
                    for (int i = 0 ; i < games.length() ; i++) {
                        gamesGetSet game = new gamesGetSet();

                        JSONObject gamesObject = games.getJSONObject(i);

                        game.setGameid(gamesObject.getInt("gameid"));
                        game.setStatus(gamesObject.getInt("status"));
                        game.setName(gamesObject.getString("name"));
                        game.setImage(gamesObject.getString("image"));

                        listgames.add(game);
                    }

                    // Stored before the banners are parsed. If the banner parse then fails, the
                    // games are set but getGameType is not called, and later resumes skip the
                    // fetch because the list is no longer empty.
                    Constant.listGames = listgames;

                    JSONArray banner = object.getJSONArray("banner");
                    ArrayList<bannerGetSet> listbanners = new ArrayList<>();

                    for (int i = 0 ; i < banner.length() ; i++) {
                        bannerGetSet bannerSet = new bannerGetSet();
                        JSONObject bannerObject = banner.getJSONObject(i);

                        bannerSet.setImage(bannerObject.getString("image"));
                        bannerSet.setUrl(bannerObject.getString("url"));

                        listbanners.add(bannerSet);
                    }

                    Constant.listBanners = listbanners;

                    // Rebuilds the pager so the tabs show the games just received.
                    getGameType();

                } catch (JSONException e) {
                    AppUtils.showLog(TAG, e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showLog(TAG, error.getMessage());
                AppUtils.showLog(TAG, error.toString());

                // The retry dialog reruns the whole fetch.
                AppUtils.showRetryOption(HomeActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getAppData();
                    }
                });

            }
        }) {
        };
        // Caching is off, so a retry or a later call always contacts the server.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
