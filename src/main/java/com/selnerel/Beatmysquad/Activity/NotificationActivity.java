/*
 * Fetches the signed-in user's notifications through the Retrofit ApiInterface, using the
 * session's auth token, and shows them in a RecyclerView through the inner NotificationAdapter.
 * getNotifications is the single entry point. It runs once from onCreate and again from each retry
 * path: the no-internet Flashbar action, the API error dialog and the failure retry dialog. When
 * the server returns no data list or an empty one, the noData view is shown instead of rows.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.flashbar.Flashbar;
import com.selnerel.Beatmysquad.API.ApiClient;
import com.selnerel.Beatmysquad.API.ApiInterface;
import com.selnerel.Beatmysquad.Pojo.AllNotificationsGetSet;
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
 * Lists the user's notifications from allnotifications, one row each.
 */
public class NotificationActivity extends BaseActivity {
    /**
     * Taken from the runtime class name; used to tag the failure log.
     */
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    RecyclerView notifications;
    TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        // A single dialog serves every attempt: it is shown before each request and dismissed in
        // both callbacks.
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Notifications");

        noData = findViewById(R.id.noData);
        notifications = findViewById(R.id.notifications);
        notifications.setLayoutManager(new LinearLayoutManager(this));

        getNotifications();
    }

    void getNotifications() {
        // When offline, no request is made; the Flashbar action runs getNotifications again.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            apiInterface.getNotifications(session.getUserAuth()).enqueue(new Callback<AllNotificationsGetSet>() {
                @Override
                public void onResponse(Call<AllNotificationsGetSet> call, Response<AllNotificationsGetSet> response) {
                    progressDialog.dismiss();
                    // Only HTTP 200 is treated as success; any other code goes to
                    // CommonFunctions.onApiError with a callback that retries the whole fetch.
                    if (response.code() == 200) {
                        ArrayList<AllNotificationsGetSet> list = response.body().getData();
                        // A missing data list is handled as empty, so the adapter and the noData
                        // check below always get a list.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Each success installs a new adapter, replacing the rows from any earlier
                        // attempt.
                        notifications.setAdapter(new NotificationAdapter(list));
                        // For example, zero notifications shows noData and hides nothing else; one
                        // or more hides noData.
                        noData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        CommonFunctions.onApiError(NotificationActivity.this, response, (dialog, which) -> getNotifications());
                    }
                }

                @Override
                public void onFailure(Call<AllNotificationsGetSet> call, Throwable t) {
                    // Dismissed before logging and offering a retry, so the retry dialog is not
                    // covered by the progress dialog.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, t.toString());
                    AppUtils.showRetryOption(NotificationActivity.this, (dialog, which) -> getNotifications());
                }
            });
        } else {
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    getNotifications();
                }
            });
        }
    }

    /**
     * One row per notification: title, message and the creation time.
     */
    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
        /**
         * The adapter reads rows straight from this list on every bind and count.
         */
        ArrayList<AllNotificationsGetSet> list;

        NotificationAdapter(ArrayList<AllNotificationsGetSet> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
            holder.title.setText(list.get(position).getTitle());
            holder.message.setText(list.get(position).getMessage());
            // AppUtils.setDate_Time_text turns the raw created_at value into the text of the date
            // view.
            AppUtils.setDate_Time_text(list.get(position).getCreated_at(), holder.date);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView title, message, date;

            NotificationViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                message = itemView.findViewById(R.id.message);
                date = itemView.findViewById(R.id.date);
            }
        }
    }
}
