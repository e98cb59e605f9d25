/*
 * Runs the PAN card step of account verification. It picks which of three cards to show from
 * session flags. It collects a name, a PAN number, a birth date and a cropped photo of the card,
 * and uploads them as one multipart POST. onResume chooses the layout and may call getPANDetails,
 * which fetches the stored record into the read-only views; VerifyPan sends the form and then
 * calls getPANDetails again. Both calls share one Volley queue, one progress dialog and the
 * session's Authorization value, and both log out to the login screen on HTTP 401 or 403. The
 * cropped image passes from the crop result into ImageFile, which valid() requires and the upload
 * reads.
 */
package com.selnerel.Beatmysquad.Fragment;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are assigned in onCreateView, so onResume and every click or network callback that
 * reads them rely on the view having been created first.
 */
public class PANCardFragment extends Fragment {

    String TAG = "PANCardFragment";
    /**
     * Set to the host activity in onCreateView and later cast to Activity for finishAffinity and
     * the Croperino calls, so the fragment must be attached to an activity when those run.
     */
    Context context;
    /**
     * VerifyPan hides panVerify after any parsed reply, and getPANDetails shows panVerified only
     * after a successful fetch; onResume sets all three first.
     */
    CardView panNotRequired, panVerify, panVerified;
    /**
     * Filled from the fetched record; comment carries the server's optional remark.
     */
    TextView userNameTV, panNumberTV, dobTV, comment;
    EditText userNameET, panNumberET;
    /**
     * Declared as a TextView and filled by pickDate's dialog; valid() only checks that it is not
     * empty.
     */
    TextView dobET;
    ImageView chooseImage, panImage;
    Button verifyPAN;
    /**
     * A new queue is built on each onCreateView and stopped in onDestroyView; both requests in
     * this class go through it.
     */
    RequestQueue requestQueue;
    UserSessionManager session;
    ConnectionDetector cd;
    /**
     * Shared by both requests: it is shown before a request is queued and dismissed first in each
     * success or error callback.
     */
    ProgressDialog progressDialog;

    /**
     * Registered in a field initializer so the launcher exists before the fragment is started, as
     * AndroidX requires of registerForActivityResult. The map holds one grant flag per permission
     * asked for.
     */
    private ActivityResultLauncher<String[]> mMultipleResults = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // The picker needs the camera grant. Newer Android versions refuse the storage
                    // grants outright, so those are not asked of the result.
                    if (Boolean.TRUE.equals(result.get(CAMERA))) {
                        selectImage();
                    } else {
                        Toast.makeText(context, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_p_a_n_card, container, false);
        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);
        progressDialog = AppUtils.getProgressDialog(context);

        panNotRequired = view.findViewById(R.id.panNotRequired);
        panVerify = view.findViewById(R.id.panVerify);
        panVerified = view.findViewById(R.id.panVerified);
        userNameTV = view.findViewById(R.id.userNameTV);
        panNumberTV = view.findViewById(R.id.panNumberTV);
        dobTV = view.findViewById(R.id.dobTV);
        comment = view.findViewById(R.id.comment);
        panImage = view.findViewById(R.id.panImage);
        userNameET = view.findViewById(R.id.userNameET);
        panNumberET = view.findViewById(R.id.panNumberET);
        dobET = view.findViewById(R.id.dobET);
        chooseImage = view.findViewById(R.id.chooseImage);
        verifyPAN = view.findViewById(R.id.verifyPAN);

        // Tapping the date field opens the date dialog; the date is written back into this same
        // view.
        dobET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(dobET);
            }
        });

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });

        verifyPAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // valid() flags each bad field first, and nothing is sent unless all checks pass.
                if (valid()) {
                    VerifyPan();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only this queue stops; the next onCreateView replaces it with a fresh one.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mobile and email must both be verified before any PAN card is offered; otherwise only
        // panNotRequired is visible.
        if(session.getMobileVerified() && session.getEmailVerified()) {
            // All three cards start hidden, so each branch below only turns on the cards it needs.
            panNotRequired.setVisibility(View.GONE);
            panVerify.setVisibility(View.GONE);
            panVerified.setVisibility(View.GONE);

            // With -1, only the form shows and no request is made. Any other value fetches the
            // record, and a successful fetch shows panVerified. With 2, the form also stays
            // visible, so the user sees the stored record and can submit again; with 1, for
            // example, only panVerified appears after the fetch.
            if (session.getPANVerified() == -1) {
                panVerify.setVisibility(View.VISIBLE);
            } else {
                if (session.getPANVerified() == 2) {
                    panVerify.setVisibility(View.VISIBLE);
                }
                getPANDetails();
            }
        } else {
            panNotRequired.setVisibility(View.VISIBLE);
            panVerify.setVisibility(View.GONE);
            panVerified.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog opens on today's date, and the choice is written into dateView as year-month-day.
     */
    public void pickDate(TextView dateView) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        // The max date below subtracts 568,100,000,000 ms. At 86,400,000 ms a day that is about
        // 6,575 days, or 18.0 years of 365.25 days.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int years, int month, int day) {
                // DatePicker months are zero-based, like Calendar's, so January arrives as 0 and
                // is sent as 1.
                int mon = month + 1;
                // There is no zero padding, so 5 March 2000 becomes "2000-3-5", the form getParams
                // later sends as pan_dob.
                String date = years + "-" + mon + "-" + day;
                dateView.setText(date);
            }
        }, year, month, dayOfMonth);
        // latest selectable birth date is about 18 years ago
        datePickerDialog.getDatePicker().setMaxDate((System.currentTimeMillis() - 568100000000L));
        datePickerDialog.setTitle("Select Birth Date");
        datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.show();

    }

    /**
     * All five permissions are asked for in one launch, and the result goes to mMultipleResults,
     * which opens the cropper only when camera is granted. INTERNET and ACCESS_NETWORK_STATE are
     * normal permissions granted at install, so no prompt appears for them.
     */
    public void checkPermission() {
        String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, INTERNET, CAMERA, ACCESS_NETWORK_STATE};
        mMultipleResults.launch(PERMISSIONS);
    }

    /**
     * The image chosen for upload. It stays null until the crop branch of onActivityResult finds
     * an existing file, and valid() blocks the upload while it is null.
     */
    File ImageFile;

    /**
     * Opens the canhub crop screen with a 16:9 frame, guidelines and a "Next" button. Passing this
     * fragment sends the result to this fragment's onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    void selectImage() {
        CropImage.activity().setScaleType(CropImageView.ScaleType.FIT_CENTER).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(16, 9).
                setCropMenuCropButtonTitle("Next").start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            try {
                // The cropped result is turned into a local file path before its existence is
                // checked.
                String path = result.getUriFilePath(context, true);
                File file = new File(path);
                // Only an existing file replaces ImageFile; otherwise the earlier choice stays,
                // and the user is asked to pick again.
                if (file.exists()) {
                    AppUtils.showLog(TAG, "File path : " + file.getAbsolutePath());
                    ImageFile = file;
                    // The whole file is decoded to show the preview in chooseImage.
                    Bitmap bitmap = BitmapFactory.decodeFile(ImageFile.getAbsolutePath());
                    chooseImage.setImageBitmap(bitmap);
                } else {
                    AppUtils.customToast(context, "Please select image again...");
                }
            } catch (Exception e) {
                // Any exception while reading the crop result is only logged, and ImageFile keeps
                // its earlier value.
                AppUtils.showLog(TAG, e.getMessage());
            }
        }

        // These request codes are handled independently of the branch above. A gallery pick is
        // imported into the temp file before cropping; a taken photo's temp file is cropped
        // directly.
        switch (requestCode) {
            // These branches only change the chooseImage preview; ImageFile, which valid() and the
            // upload read, is set only in the crop branch above.
            case CroperinoConfig.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), (Activity) context, false, 0, 0, R.color.font_color, R.color.white);
                }
                break;
            case CroperinoConfig.REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery pick must be copied into the temp file first, because
                    // runCropImage below crops that file.
                    CroperinoFileUtil.newGalleryFile(data, (Activity) context);
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), (Activity) context, false, 0, 0, R.color.font_color, R.color.white);
                }
                break;
            case CroperinoConfig.REQUEST_CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The preview is read from the same temp file that was handed to runCropImage.
                    Uri i = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    chooseImage.setImageURI(i);
                }
                break;
        }
    }

    /**
     * Every field is checked even after one fails, so all errors show at once. Name and PAN
     * formats are judged by AppUtils. The image is checked only when the three fields pass, so its
     * message never stacks on field errors.
     */
    boolean valid() {
        boolean valid = true;

        if (!AppUtils.isValidName(userNameET.getText().toString())) {
            valid = false;
            userNameET.setError("Please enter valid user name");
        } else {
            userNameET.setError(null);
        }

        if (!AppUtils.isValidPAN(panNumberET.getText().toString())) {
            valid = false;
            panNumberET.setError("Please enter valid pan number");
        } else {
            panNumberET.setError(null);
        }

        // An unset date is the empty text, since pickDate is the only code here that writes this
        // view.
        if (dobET.getText().toString().equals("")) {
            valid = false;
            dobET.setError("Please select your DOB");
        } else {
            dobET.setError(null);
        }

        if (valid && ImageFile == null) {
            AppUtils.showError(context, "Please enter the pan images");
            valid = false;
        }

        return valid;
    }

    /**
     * Without a connection, nothing is sent; NoInternet offers an action that calls VerifyPan
     * again. Each retry, here or in the prompts below, rebuilds the request from the current
     * fields and ImageFile.
     */
    void VerifyPan() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.verifyPan;
            AppUtils.showLog(TAG, "Url : " + url);
            // Volley calls getHeaders, getParams and getByteData when it builds the request, so
            // the values sent are those current at that moment.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url
                    , new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    progressDialog.dismiss();
                    String resultResponse = null;
                    try {
                        // The body is decoded with the charset from the reply's Content-Type
                        // header; HttpHeaderParser falls back to ISO-8859-1 when none is given.
                        resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                    }
                    AppUtils.showLog(TAG, resultResponse);

                    try {
                        JSONObject mainObj = new JSONObject(resultResponse);
                        // Both outcomes show the server's message field.
                        if (mainObj.getBoolean("success")) {
                            AppUtils.showSuccess(context, mainObj.getString("message"));
                        } else {
                            AppUtils.showError(context, mainObj.getString("message"));
                        }
                        // This runs for both success and failure replies: the form hides, and the
                        // re-fetched record decides whether panVerified appears.
                        panVerify.setVisibility(View.GONE);
                        getPANDetails();

                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                        // A reply that is not JSON, or lacks success or message, lands here, and
                        // the prompt can send the whole upload again.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VerifyPan();
                            }
                        });
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed before the status is examined, so it closes on every
                    // error path.
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, error.toString());
                    AppUtils.showLog(TAG, error.getMessage());
                    if (error.networkResponse != null) {
                        AppUtils.showLog(TAG, "Error code : " + error.networkResponse.statusCode);
                    }
                    // 401 or 403 ends the session: the server message is shown, the session is
                    // cleared, and the login screen replaces every activity in the task. A body
                    // that is missing or not JSON only skips the message.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject mainObj = new JSONObject(body);
                                AppUtils.customToast(context, mainObj.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        // Every other error, including a timeout with no networkResponse, offers
                        // to resend the upload.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VerifyPan();
                            }
                        });
                    }
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Both headers are built afresh for each request, and only the key names are
                    // logged, never the Authorization value.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", session.getUserAuth());
                    headers.put("Accept", "application/json");
                    AppUtils.showLog("Header", headers.keySet().toString());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The three form values go as text parts named pan_name, pan_number and
                    // pan_dob.
                    Map<String, String> params = new HashMap<>();
                    params.put("pan_name", userNameET.getText().toString());
                    params.put("pan_number", panNumberET.getText().toString());
                    params.put("pan_dob", dobET.getText().toString());
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // The single file part is named "image" and holds the bytes of ImageFile as
                    // read by convertToByte.
                    Map<String, DataPart> params = new HashMap<>();
                    params.put("image", new DataPart("image.png", convertToByte(ImageFile.getAbsolutePath()), "image/jpg"));
                    return params;
                }
            };

            // Caching is off, so every attempt, retries included, reaches the server.
            multipartRequest.setShouldCache(false);
            // An initial timeout of 0 ms with Volley's default retry count and backoff multiplier,
            // unlike the 2.5 s timeout getPANDetails uses.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(multipartRequest);
        } else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    VerifyPan();
                }
            });
        }
    }

    /**
     * Reads the whole file into an array sized by file.length(). When the file cannot be opened or
     * read, the upload fails and offers its retry instead of sending a zero-filled image.
     */
    public byte[] convertToByte(String path) {
        File file = new File(path);
        // The array is sized once from the length the file reports when this line runs; the cast
        // to int sets the element count.
        byte[] imagesBytes = new byte[(int) file.length()];

        // try-with-resources closes the stream on both the normal and the exception path.
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(imagesBytes);
        } catch (IOException e) {
            // The IOException is wrapped because getByteData, which calls this method, declares no
            // checked exceptions.
            throw new UncheckedIOException(e);
        }
        return imagesBytes;
    }

    /**
     * Shares VerifyPan's connection check, auth headers, progress dialog and 401/403 logout, but
     * sends a GET and fills the read-only views from the reply.
     */
    void getPANDetails() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.viewPAN;
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    AppUtils.showLog(TAG, response);
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        // A success flag of false shows the server message and leaves the cards as
                        // onResume or VerifyPan set them.
                        if (mainObj.getBoolean("success")) {

                            // The data object must hold pan_name, pan_number, pan_dob and image.
                            // If one is missing, JSONException leads to the retry prompt, possibly
                            // after earlier views were already filled.
                            JSONObject jsonObject = mainObj.getJSONObject("data");
                            userNameTV.setText(jsonObject.getString("pan_name"));
                            panNumberTV.setText(jsonObject.getString("pan_number"));
                            dobTV.setText(jsonObject.getString("pan_dob"));
                            // Picasso loads the image URL asynchronously into panImage; the text
                            // views above are already set by then.
                            Picasso.get().load(jsonObject.getString("image")).into(panImage);
                            // When there is no comment, or a JSON null, the view is hidden; a
                            // later load with a comment shows it again.
                            if(jsonObject.has("comment") && !jsonObject.isNull("comment")){
                                comment.setText(jsonObject.getString("comment"));
                                comment.setVisibility(View.VISIBLE);
                            } else {
                                comment.setVisibility(View.GONE);
                            }

                            // Reached only after every required field above was read.
                            panVerified.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showError(context, mainObj.getString("message"));
                        }

                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                        // A malformed reply offers to run the whole fetch again.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getPANDetails();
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

                    // Same 401/403 handling as the upload: show the server message if the body
                    // parses, clear the session, then open the login screen.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject mainObj = new JSONObject(body);
                                AppUtils.customToast(context, mainObj.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        session.LogOut();
                        startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finishAffinity();
                    } else {
                        // Every other error, including one with no response at all, offers to
                        // retry the fetch.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getPANDetails();
                            }
                        });
                    }
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", session.getUserAuth());
                    headers.put("Accept", "application/json");
                    AppUtils.showLog("Header", headers.keySet().toString());
                    return headers;
                }
            };

            // Caching is off, so a fetch right after an upload gets the server's current record.
            request.setShouldCache(false);
            // Like the upload but with Volley's default 2.5 s timeout, so a stalled server ends in
            // the retry prompt: one retry, multiplier 1.0, no caching.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            // Offline, the action calls getPANDetails again, which re-checks the connection before
            // sending.
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getPANDetails();
                }
            });
        }
    }

}
