/*
 * Fetches the signed-in user's wallet transactions through the Retrofit ApiInterface with the
 * session auth token and shows them with TransactionsAdapter. getTransactions is the single entry
 * point, run from onCreate and again from the no-internet Flashbar action, the API error dialog
 * and the failure retry dialog. A missing or empty data list shows the noData view.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.flashbar.Flashbar;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Adapter.TransactionsAdapter;
import com.selnerel.Beatmysquad.Pojo.AllTransactionsGetSet;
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
 * Lists the user's wallet transactions from alltransactions.
 */
public class TransactionActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RecyclerView transactions;
    TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        // One dialog is shared by every attempt: shown before each request and dismissed in both
        // callbacks.
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Transactions");

        noData = findViewById(R.id.noData);
        transactions = findViewById(R.id.transactions);
        transactions.setLayoutManager(new LinearLayoutManager(this));

        getTransactions();
    }

    void getTransactions() {
        // When offline, no request is made; the Flashbar action calls getTransactions again.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            apiInterface.getTransactions(session.getUserAuth()).enqueue(new Callback<AllTransactionsGetSet>() {
                @Override
                public void onResponse(Call<AllTransactionsGetSet> call, Response<AllTransactionsGetSet> response) {
                    progressDialog.dismiss();
                    // Only HTTP 200 counts as success; other codes go to
                    // CommonFunctions.onApiError with a retry callback.
                    if (response.code() == 200) {
                        ArrayList<AllTransactionsGetSet> list = response.body().getData();
                        // A null data list is treated as empty, so the adapter and the visibility
                        // check get a list.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Each success replaces the adapter, so a retry does not add to earlier
                        // rows.
                        transactions.setAdapter(new TransactionsAdapter(TransactionActivity.this, list));
                        // An empty list shows noData, e.g. a new account with no transactions.
                        noData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        CommonFunctions.onApiError(TransactionActivity.this, response, (dialog, which) -> getTransactions());
                    }
                }

                @Override
                public void onFailure(Call<AllTransactionsGetSet> call, Throwable t) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, t.toString());
                    // Network failures are logged and offer a retry of the whole fetch.
                    AppUtils.showRetryOption(TransactionActivity.this, (dialog, which) -> getTransactions());
                }
            });
        } else {
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getTransactions();
                }
            });
        }
    }
}
