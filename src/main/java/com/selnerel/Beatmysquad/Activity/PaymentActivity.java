/*
 * Takes an amount and an order id from the intent, shows them, and renders a UPI payment URI
 * carrying that amount as a QR code for the user to scan and pay outside the app. The user then
 * types the transaction reference from that payment. addAmount posts amount, reference and order
 * id with the session's Authorization header to the manualaddreq endpoint. A success reply shows
 * the server message and closes the screen, a 401 or 403 logs the user out, and other failures
 * offer a retry that repeats the whole request.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.WriterException;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    UserSessionManager session;
    RequestQueue requestQueue;
    /**
     * Amount and txnid are read once in onCreate from the "Amount" and "txnid" extras and reused
     * for the labels, the QR content and the request body.
     */
    String Amount;
    TextView amount,orderID;
    EditText transactionID;

    ImageView qrCodeImage;
    Button btnSubmit;
    String txnid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        cd = new ConnectionDetector(this);
        session = new UserSessionManager(this);
        progressDialog = AppUtils.getProgressDialog(this);
        requestQueue = Volley.newRequestQueue(this);

        Amount = getIntent().getExtras().getString("Amount");
        txnid = getIntent().getExtras().getString("txnid");

        orderID = findViewById(R.id.orderID);
        amount = findViewById(R.id.amount);
        orderID.setText(txnid);
        amount.setText("\u20B9" + Amount);
        qrCodeImage = findViewById(R.id.qrCodeImage);
        // The amount string is appended to the am parameter exactly as passed, with cu fixed to
        // INR, so the caller's value is what the scanned URI carries.
        String upiUrl = "upi://pay?pa=payee@bank.example&am="+ Amount +"&pn=JohnDoe&cu=INR";

        transactionID = findViewById(R.id.transactionID);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text is accepted and sent as returnid.
                if (transactionID.getText().toString().isEmpty()){
                    AppUtils.showError(PaymentActivity.this,"Please enter your transaction ID");
                }else{
                    addAmount();
                }
            }
        });
        // The QR code is drawn last, after the views it depends on have been looked up.
        createQRCode(upiUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Sizes the square QR image to three quarters of the smaller screen side: on a 1080 by 2340
     * display, dimen is 1080 * 3 / 4 = 810 pixels. An encoding failure is only logged, which
     * leaves the image view empty.
     */
    public void createQRCode(String data) {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int dimen = width < height ? width : height;
        dimen = dimen * 3 / 4;
        QRGEncoder qrgEncoder = new QRGEncoder(data,null, "TEXT_TYPE", dimen);
        try {
            // Getting QR-Code as Bitmap
            Bitmap bitmap = qrgEncoder.encodeAsBitmap();
            // Setting Bitmap to ImageView
            qrCodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            AppUtils.showLog(TAG,e.toString());
        }
    }
    void addAmount(){
        String url = Constant.base_url + "manualaddreq";

        // Connectivity is checked before the dialog opens; when offline, the NoInternet action
        // calls addAmount again, which repeats this check.
        if (cd.isConnectingToInternet()){
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG,response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with success false shows no server message, only the retry
                        // dialog; the catch below handles a body that is not JSON or lacks success
                        // or message.
                        if (jsonObject.getBoolean("success")){
                           AppUtils.customToast(PaymentActivity.this,jsonObject.getString("message"));
                            finish();
                        }else{
                            AppUtils.showRetryOption(PaymentActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addAmount();
                                }
                            });
                        }
                    }catch (Exception e){
                        AppUtils.showLog(TAG,e.toString());
                        AppUtils.showLog(TAG,e.getMessage());
                        AppUtils.showRetryOption(PaymentActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addAmount();
                            }
                        });
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG,error.toString());
                    AppUtils.showLog(TAG,error.getMessage());
                    // Timeouts and connection failures carry no network response
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        // A 401 or 403 is treated as an ended session: the server message is
                        // shown when the body parses and has a "message", the user is logged out
                        // and the task restarts at login.
                        if (error.networkResponse.data != null) {
                            try {
                                // UTF-8 is a charset every Java platform must support, so the
                                // UnsupportedEncodingException branch only satisfies the checked
                                // exception; a JSON failure is logged and the logout still goes
                                // ahead.
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject jsonObject = new JSONObject(body);
                                String message = jsonObject.getString("message");
                                AppUtils.customToast(PaymentActivity.this,message);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }catch (JSONException e){
                                AppUtils.showLog(TAG,e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(PaymentActivity.this,LoginActivity.class));
                        finishAffinity();
                    }else{
                        AppUtils.showRetryOption(PaymentActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addAmount();
                            }
                        });
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> header = new HashMap<>();
                    header.put("Accept","application/json");
                    // Unlike the login flow in OTPActivity, this request always needs the stored
                    // session auth, which is why a 401 or 403 ends the session.
                    header.put("Authorization",session.getUserAuth());

                    AppUtils.showLog("Header",header.keySet().toString());

                    return header;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<>();
                    params.put("amount",Amount);
                    // getParams runs at send time, so a retry posts whatever transaction ID is in
                    // the field at that moment.
                    params.put("returnid",transactionID.getText().toString());
                    params.put("orderid",txnid);

                    AppUtils.showLog("Params",params.toString());
                    return params;
                }
            };
            // Same request setup as the OTP screen: no response caching, a 0 ms initial timeout
            // and the default retry count and backoff.
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }else{
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    addAmount();
                }
            });
        }

    }
}
