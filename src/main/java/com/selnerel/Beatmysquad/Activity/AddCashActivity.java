/*
 * Two network paths share the session token and the connectivity check. getOffers runs once from
 * onCreate through the Retrofit client, and requestAddCash runs from the Add Cash button through
 * this screen's own Volley queue, only after valid() passes. Both deliver their callbacks on the
 * main thread (Retrofit through ApiClient's executor, Volley by default), so they update views
 * directly. Each failure path offers a retry that calls the same method again, which rereads the
 * current state. offersList is the only state the offer fetch shares with the rest of the screen.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Pojo.OffersGetSet;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for an amount of at least Constant.minAddCash, posts it to requestaddcash and hands the
 * returned txnid to PaymentActivity. The offers list is fetched once for the "View offers" link.
 */
public class AddCashActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    /**
     * A queue owned by this screen alone; onDestroy stops it.
     */
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    EditText amount;
    TextView viewOffers;
    Button btnAddCash;
    /**
     * Starts empty and is replaced, not appended to, by getOffers. The link's click handler reads
     * the field when tapped, so it sends whichever list is current then.
     */
    ArrayList<OffersGetSet> offersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cash);

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Add Cash");
        ((TextView) findViewById(R.id.minAmount)).setText("Minimum amount: ₹" + Constant.minAddCash);

        amount = findViewById(R.id.amount);
        // Each chip replaces the amount rather than adding to it, as on the withdraw screen.
        findViewById(R.id.add100).setOnClickListener(v -> amount.setText("100"));
        findViewById(R.id.add200).setOnClickListener(v -> amount.setText("200"));
        findViewById(R.id.add500).setOnClickListener(v -> amount.setText("500"));

        viewOffers = findViewById(R.id.viewOffers);
        // An ArrayList goes in as a Serializable extra, so OffersActivity receives its own copy of
        // the list.
        viewOffers.setOnClickListener(v -> startActivity(new Intent(this, OffersActivity.class)
                .putExtra("offersList", offersList)));

        btnAddCash = findViewById(R.id.btnAddCash);
        btnAddCash.setOnClickListener(v -> {
            if (valid()) {
                requestAddCash();
            }
        });

        // Runs only here, so offers are fetched once per screen instance.
        getOffers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Empty text fails first, then the numeric floor. With a minAddCash of 100, "99" shows the
     * minimum error, while "100" passes and clears any earlier error.
     */
    boolean valid() {
        String text = amount.getText().toString();
        if (text.equals("")) {
            amount.setError("Please enter amount first");
        } else if (Integer.parseInt(text) < Constant.minAddCash) {
            amount.setError("Please enter amount of at least ₹" + Constant.minAddCash);
        } else {
            amount.setError(null);
            return true;
        }
        return false;
    }

    /**
     * The link stays hidden until at least one offer arrives.
     */
    void getOffers() {
        if (cd.isConnectingToInternet()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            apiInterface.getAllOffers(session.getUserAuth()).enqueue(new Callback<OffersGetSet>() {
                @Override
                public void onResponse(Call<OffersGetSet> call, Response<OffersGetSet> response) {
                    if (response.code() == 200) {
                        // A reply with success false or null data is dropped silently, leaving the
                        // list and the link as they were.
                        if (response.body().isSuccess() && response.body().getData() != null) {
                            offersList = response.body().getData();
                            viewOffers.setVisibility(offersList.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // Non-200 codes go to the shared API error handler, with a retry that
                        // fetches again.
                        CommonFunctions.onApiError(AddCashActivity.this, response, (dialog, which) -> getOffers());
                    }
                }

                @Override
                public void onFailure(Call<OffersGetSet> call, Throwable t) {
                    // Reached when no HTTP response was obtained or the body could not be
                    // converted.
                    AppUtils.showLog(TAG, t.toString());
                    AppUtils.showRetryOption(AddCashActivity.this, (dialog, which) -> getOffers());
                }
            });
        } else {
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getOffers();
                }
            });
        }
    }

    /**
     * Posts the amount with an empty offerid and opens PaymentActivity with the amount as typed.
     */
    void requestAddCash() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            // Read once so the posted amount and the Amount extra are the same string, even if the
            // field is edited while the request is pending.
            final String typed = amount.getText().toString();
            String url = Constant.base_url + Constant.requestAddCash;
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                progressDialog.dismiss();
                AppUtils.showLog(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A success reply must carry data.txnid; a missing key throws JSONException
                    // and lands in the retry branch below.
                    if (object.getBoolean("success")) {
                        Intent intent = new Intent(AddCashActivity.this, PaymentActivity.class);
                        // Sent as the typed string, e.g. "200", not as a number.
                        intent.putExtra("Amount", typed);
                        intent.putExtra("txnid", object.getJSONObject("data").getString("txnid"));
                        startActivity(intent);
                    } else {
                        AppUtils.showError(AddCashActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    // A retry calls requestAddCash afresh, which reads the field again and builds
                    // a new request.
                    AppUtils.showRetryOption(AddCashActivity.this, (dialog, which) -> requestAddCash());
                }
            }, error -> {
                progressDialog.dismiss();
                // Volley errors (timeouts, HTTP error codes, no connection) go to the shared
                // handler with the same retry.
                CommonFunctions.onVolleyError(AddCashActivity.this, error, (dialog, which) -> requestAddCash());
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    // The same session token the Retrofit offer call sends.
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("amount", typed);
                    // Always empty here, so no offer is applied from this screen.
                    params.put("offerid", "");
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }
            };
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            // Offline: nothing is sent and no progress dialog shows; the flashbar action tries
            // again.
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    requestAddCash();
                }
            });
        }
    }
}
