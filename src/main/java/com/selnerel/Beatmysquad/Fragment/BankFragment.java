/*
 * Shows the bank-account verification step and lets the user submit or view bank details. onResume
 * reads the PAN, Aadhar and bank flags from the session to choose which card to show, and may
 * fetch saved details. The image path runs from the permission request, through the crop activity,
 * to onActivityResult, which stores the cropped file in ImageFile. The verify button runs valid()
 * and then VerifyBank, a multipart POST of the form fields and image bytes that ends by reloading
 * through getBankDetails. Both network calls share requestQueue, progressDialog and the session's
 * auth header, and a 401 or 403 from either logs the user out and opens login.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.selnerel.Beatmysquad.Activity.LoginActivity;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.selnerel.Beatmysquad.Utils.VolleyMultipartRequest;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankFragment extends Fragment {



    /**
     * Set from getActivity() in onCreateView and cast to Activity later for finishAffinity and the
     * Croperino calls, so it must hold the hosting activity.
     */
    Context context;
    UserSessionManager session;
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    /**
     * A new queue is made each time the view is created and stopped in onDestroyView, so it lives
     * only as long as this view.
     */
    RequestQueue requestQueue;
    String TAG = "BankFragment";
    CardView bankNotRequired, bankVerify, bankVerified;
    TextView userNameTV, accountNumberTV, ifscCodeTV, bankNameTV, comment;
    ImageView bankImage, chooseImage;
    Button verifybank;
    EditText userNameET, accountNumberET, ifscCodeET, bankNameET;
    /**
     * Stays null until a crop result points at an existing file. valid() refuses to submit while
     * it is null, and getByteData reads its path when the upload body is built.
     */
    File ImageFile;

    public BankFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bank, container, false);

        // These helpers are rebuilt on every onCreateView, so after a view is recreated they do
        // not carry over from the previous view.
        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);

        bankNotRequired = view.findViewById(R.id.bankNotRequired);
        bankVerify = view.findViewById(R.id.bankVerify);
        bankVerified = view.findViewById(R.id.bankVerified);
        userNameTV = view.findViewById(R.id.userNameTV);
        accountNumberTV = view.findViewById(R.id.accountNumberTV);
        ifscCodeTV = view.findViewById(R.id.ifscCodeTV);
        bankNameTV = view.findViewById(R.id.bankNameTV);
        comment = view.findViewById(R.id.comment);
        bankImage = view.findViewById(R.id.bankImage);
        userNameET = view.findViewById(R.id.userNameET);
        accountNumberET = view.findViewById(R.id.accountNumberET);
        ifscCodeET = view.findViewById(R.id.ifscCodeET);
        bankNameET = view.findViewById(R.id.bankNameET);
        chooseImage = view.findViewById(R.id.chooseImage);
        verifybank = view.findViewById(R.id.verifyBank);

        // A tap first requests permissions. The picker opens only from the permission callback,
        // and only if the camera grant came back true.
        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });

        verifybank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload starts only when every field and the image pass; valid() has already
                // marked any failing fields.
                if (valid())
                    VerifyBank();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue from dispatching further requests once the view is gone.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bank step opens only when neither the PAN flag nor the Aadhar flag is -1. For
        // example, PAN 1 with Aadhar -1 falls to the else branch and shows only bankNotRequired.
        if (session.getPANVerified() != -1 && session.getAadharVerified() != -1) {
            bankNotRequired.setVisibility(View.GONE);
            bankVerify.setVisibility(View.GONE);
            // All three cards are hidden first so that only the branch below decides what shows.
            // The verified card is made visible later, and only by a successful getBankDetails.
            bankVerified.setVisibility(View.GONE);

            // A bank flag of -1 shows the empty form without fetching. A flag of 2 shows the form
            // and also fetches the saved details. Any other value, such as 1, only fetches.
            if (session.getBankVerified() == -1)
                bankVerify.setVisibility(View.VISIBLE);
            else {
                if (session.getBankVerified() == 2)
                    bankVerify.setVisibility(View.VISIBLE);

                getBankDetails();
            }

        } else {
            bankNotRequired.setVisibility(View.VISIBLE);
            bankVerify.setVisibility(View.GONE);
            bankVerified.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in a field initializer, which runs as the fragment is constructed;
     * registerForActivityResult has to be called before the fragment is created.
     */
    private ActivityResultLauncher<String[]> mMultipleResults = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // The picker needs the camera grant. Newer Android versions refuse the storage grants
            // outright, so those are not asked of the result.
            if (Boolean.TRUE.equals(result.get(Manifest.permission.CAMERA))) {
                selectImage();
            } else {
                Toast.makeText(context, "Permission Not Granted", Toast.LENGTH_SHORT).show();
            }
        }
    });

    public void checkPermission() {
        // Several permissions are requested together, but the callback decides only on the CAMERA
        // entry.
        final String[] permAll = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE};
        mMultipleResults.launch(permAll);
    }

    void selectImage() {
        // Started with this fragment, so the crop result returns to this fragment's
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. The crop box is fixed at a 16:9
        // ratio.
        CropImage.activity().setScaleType(CropImageView.ScaleType.FIT_CENTER).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(16, 9).setCropMenuCropButtonTitle("Next").start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked here. Any exception while reading the result is only logged,
        // and ImageFile keeps its earlier value.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            try {
                String path = result.getUriFilePath(context, true);
                File takenphoto = new File(path);
                if (takenphoto.exists()) {

                    AppUtils.showLog(TAG, "File path : " + takenphoto.getAbsolutePath());

                    ImageFile = takenphoto;
                    // The full-size file is decoded just for the preview. ImageFile keeps the file
                    // itself for the upload.
                    Bitmap bitmapImage = BitmapFactory.decodeFile(takenphoto.getAbsolutePath());
                    chooseImage.setImageBitmap(bitmapImage);

                } else {
                    AppUtils.customToast(context, "Please select image again...");
                }
            } catch (Exception e) {
                AppUtils.showLog(TAG, e.getMessage());
            }
        }

        // The Croperino cases chain together: a picked gallery file is copied to the temp file and
        // then cropped, a taken photo is cropped in place, and the crop result is shown in the
        // preview. None of these cases sets ImageFile, so valid() still needs a result from the
        // CropImage path.
        switch (requestCode) {
            case CroperinoConfig.REQUEST_CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri i = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    chooseImage.setImageURI(i);
                }

                break;

            case CroperinoConfig.REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(data, (Activity) context);
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), (Activity) context, false, 0, 0, R.color.font_color, R.color.white);
                }
                break;

            case CroperinoConfig.REQUEST_TAKE_PHOTO:
                // This is the last case, so no break is needed.
                if (resultCode == Activity.RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), (Activity) context, false, 0, 0, R.color.font_color, R.color.white);
                }
        }
    }

    /**
     * Every text field is checked, and its error is either set or cleared, so all problems show at
     * once and fixed fields lose their old error.
     */
    boolean valid() {
        boolean valid = true;

        if (!AppUtils.isValidName(userNameET.getText().toString())) {
            userNameET.setError("Please enter valid user name");
            valid = false;
        } else
            userNameET.setError(null);

        if (!AppUtils.isValidName(bankNameET.getText().toString())) {
            bankNameET.setError("Please enter valid bank name");
            valid = false;
        } else
            bankNameET.setError(null);

        if (!AppUtils.isValidAccountNumber(accountNumberET.getText().toString())) {
            accountNumberET.setError("Please enter valid account number");
            valid = false;
        } else
            accountNumberET.setError(null);

        if (!AppUtils.isValidIFSC(ifscCodeET.getText().toString())) {
            ifscCodeET.setError("Please enter valid ifsc code");
            valid = false;
        } else
            ifscCodeET.setError(null);

        // The image is checked only once all four text fields pass. A bad IFSC with no image shows
        // just the IFSC error, and the image error comes on a later tap.
        if (valid)
            if (ImageFile == null) {
                AppUtils.showError(context, "Please enter the passbook images");
                valid = false;
            }

        return valid;
    }

    void VerifyBank() {
        // When offline, no request is built. The Flashbar action calls this method again.
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.verifyBank;
            AppUtils.showLog(TAG, "Url : " + url);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    progressDialog.dismiss();

                    // If the charset from the headers is not supported, the failure is only logged
                    // and resultResponse stays null before parsing.
                    String resultResponse = null;
                    try {
                        resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                    }
                    AppUtils.showLog(TAG, resultResponse);

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resultResponse);

                        // The success flag only chooses between a success and an error message.
                        // Either way the form is hidden and the details are reloaded.
                        if (jsonObject.getBoolean("success"))
                            AppUtils.showSuccess(context, jsonObject.getString("message"));
                        else
                            AppUtils.showError(context, jsonObject.getString("message"));

                        // Hiding the form and then fetching means the verified card appears only
                        // if that fetch succeeds. On a failed fetch, neither the form nor the
                        // verified card is visible.
                        bankVerify.setVisibility(View.GONE);
                        getBankDetails();

                    } catch (JSONException je) {
                        AppUtils.showLog(TAG, je.getMessage());
                        // The retry rebuilds the whole upload from the current field values and
                        // ImageFile.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VerifyBank();
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());
                    if (error.networkResponse != null)
                        AppUtils.showLog(TAG, "Error code : " + error.networkResponse.statusCode);
                    // A 401 or 403 ends the session and opens login. finishAffinity drops this
                    // task's activities so Back cannot return here. The toast needs a JSON
                    // message in the body; the logout happens without one too.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        NetworkResponse response = error.networkResponse;
                        if (response.data != null) {
                            try {
                                String json = new String(response.data, "UTF-8");
                                AppUtils.showLog(TAG, json);
                                JSONObject jsonObject = new JSONObject(json);
                                AppUtils.customToast(context, jsonObject.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException je) {
                                AppUtils.showLog(TAG, je.getMessage());
                            }
                        }
                        // The logout and redirect run whether or not the error body held a
                        // readable message.
                        session.LogOut();

                        //Redirect to login
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VerifyBank();
                            }
                        });
                    }
                }
            }) {
                // The token is read from the session each time Volley asks for headers, so the
                // current login is used.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }

                // The values are read from the edit texts when Volley asks for the params, under
                // the keys accountholder, accno, ifsc and bankname.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();

                    map.put("accountholder", userNameET.getText().toString());
                    map.put("accno", accountNumberET.getText().toString());
                    map.put("ifsc", ifscCodeET.getText().toString());
                    map.put("bankname", bankNameET.getText().toString());

                    AppUtils.showLog("Params", map.toString());
                    return map;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The whole image is read into memory here, while the body is being built. If
                    // the file cannot be read, the exception from convertToByte comes out of this
                    // call.
                    params.put("image", new DataPart("image.png", convertToByte(ImageFile.getAbsolutePath()), "image/jpg"));
                    return params;
                }
            };

            // Caching is turned off so that a repeated submit always reaches the server.
            multipartRequest.setShouldCache(false);

            // A zero timeout puts no time limit on the connection, so a slow image upload is not
            // cut off. The details fetch, by contrast, uses the default timeout.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(multipartRequest);
        } else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    VerifyBank();
                }
            });
        }
    }

    /**
     * Returns the file's full contents as one array. For example, a 250,000-byte file gives an
     * array of 250,000 bytes.
     */
    public byte[] convertToByte(String mPath) {
        File file = new File(mPath);
        // The buffer is sized from the file length, read once, and returned as is. A file that
        // can't be read fails the upload, which then offers its retry, instead of sending zeros.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            //convert file into array of bytes
            fileInputStream.read(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return data;
    }

    /**
     * Fetches the stored bank details with a GET that carries only the auth header. It is called
     * from onResume and after each upload, and it is the only place that shows the verified card.
     */
    void getBankDetails() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.viewBank;

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, response);

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);

                        // On success, the nested data object fills the text views and its image
                        // URL is loaded into bankImage. A missing key throws JSONException and
                        // offers a retry, and any fields set before that key keep their new text.
                        if (jsonObject.getBoolean("success")) {
                            jsonObject = jsonObject.getJSONObject("data");

                            userNameTV.setText(jsonObject.getString("accountholder"));
                            accountNumberTV.setText(jsonObject.getString("accno"));
                            ifscCodeTV.setText(jsonObject.getString("ifsc"));
                            bankNameTV.setText(jsonObject.getString("bankname"));
                            Picasso.get().load(jsonObject.getString("image")).into(bankImage);

                            // The comment view is hidden when no comment, or a JSON null, is sent,
                            // and shown again when a later load has one.
                            if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                                comment.setText(jsonObject.getString("comment"));
                                comment.setVisibility(View.VISIBLE);
                            } else {
                                comment.setVisibility(View.GONE);
                            }

                            // Shown only after every field has been filled, so a parse failure
                            // leaves this card hidden.
                            bankVerified.setVisibility(View.VISIBLE);
                        } else
                            AppUtils.showError(context, jsonObject.getString("message"));

                    } catch (JSONException je) {
                        AppUtils.showLog(TAG, je.getMessage());
                        // The retry sends the same GET again.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBankDetails();
                            }
                        });
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());
                    // Same handling as the upload: a 401 or 403 clears the session and opens
                    // login, and any other error offers a retry.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        NetworkResponse response = error.networkResponse;
                        if (response.data != null) {
                            try {
                                String json = new String(response.data, "UTF-8");
                                AppUtils.showLog(TAG, json);
                                JSONObject jsonObject = new JSONObject(json);
                                AppUtils.customToast(context, jsonObject.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException je) {
                                AppUtils.showLog(TAG, je.getMessage());
                            }
                        }
                        session.LogOut();

                        //Redirect to login
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getBankDetails();
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", session.getUserAuth());
                    return headers;
                }
            };

            // Caching is off, so each resume or upload reloads the details fresh from the server.
            stringRequest.setShouldCache(false);
            // The default timeout, retry count and backoff apply, since this small GET can safely
            // be retried.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } else {
            // When offline, the Flashbar action calls this method again.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getBankDetails();
                }
            });
        }
    }
}
