/*
 * Lets a signed-in user submit their Aadhar name, number, birth date and two card photos, and
 * shows what the server holds for them afterwards. onResume chooses one of three cards from
 * session flags. The form path runs as a click, a permission request, the cropper,
 * onActivityResult storing a file, valid(), and then VerifyAadhar posting a multipart request. A
 * finished upload hides the form and calls getAadharDetails, which fills the read-only card. Both
 * network calls send the session token, offer a retry on most failures, and on 401 or 403 clear
 * the session and return to login.
 */
package com.selnerel.Beatmysquad.Fragment;

import android.Manifest;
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
 * Its fields are bound in onCreateView and shared by the listeners, the activity-result handlers
 * and both network callbacks, so views must exist before any of those run.
 */
public class AadharFragment extends Fragment {

    String TAG = "AadharFragment";

    /**
     * Holds the host activity; it is cast to Activity when opening the cropper and when finishing
     * the task after a logout.
     */
    Context context;
    //Internet check
    ConnectionDetector cd;
    RequestQueue requestQueue;

    //Session class instance
    UserSessionManager session;

    // Progress Dialog
    ProgressDialog progressDialog;

    /**
     * At most one or two of these cards are visible at a time: onResume hides all three and then
     * reveals the ones that fit the session state, and the response handlers change them later.
     */
    CardView aadharNotRequired, aadharVerify, aadharVerified;
    TextView userNameTV, aadharNumberTV, dobTV, comment;
    ImageView frontImage, backImage;

    //Verify Aadhar card information
    EditText userNameET, aadharNumberET;
    TextView dobET;
    ImageView frontImageChoose, backImageChoose;
    Button verifyAadhar;

    /**
     * Set only by the CropImage branch of onActivityResult. valid() needs both to be non-null, and
     * getByteData reads them from disk when the upload body is built.
     */
    File frontImageFile, backImageFile;

    /**
     * 1 means the front photo and 2 the back. It is set by the click before the permission
     * request, because the image comes back much later through onActivityResult, which reads it to
     * decide where the image goes. Any value other than 1, including the starting 0, is treated as
     * the back side.
     */
    int fileType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_aadhar, container, false);

        // Each view creation builds a fresh request queue, so the stop() in onDestroyView does not
        // affect a later view of this fragment.
        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        session = new UserSessionManager(context);
        cd = new ConnectionDetector(context);

        //Progress Dialog
        progressDialog = AppUtils.getProgressDialog(context);

        aadharNotRequired = v.findViewById(R.id.aadharNotRequired);
        aadharVerify = v.findViewById(R.id.aadharVerify);
        aadharVerified = v.findViewById(R.id.aadharVerified);

        userNameTV = v.findViewById(R.id.userNameTV);
        aadharNumberTV = v.findViewById(R.id.aadharNumberTV);
        dobTV = v.findViewById(R.id.dobTV);
        comment = v.findViewById(R.id.comment);
        frontImage = v.findViewById(R.id.frontImage);
        backImage = v.findViewById(R.id.backImage);

        userNameET = v.findViewById(R.id.userNameET);
        aadharNumberET = v.findViewById(R.id.aadharNumberET);
        dobET = v.findViewById(R.id.dobET);
        frontImageChoose = v.findViewById(R.id.frontImageChoose);
        backImageChoose = v.findViewById(R.id.backImageChoose);
        verifyAadhar = v.findViewById(R.id.verifyAadhar);

        // The birth date field is a TextView, so the date can only be set through the picker,
        // which fixes its format.
        dobET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(dobET);
            }
        });

        frontImageChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be set before checkPermission, since the chain of permission, cropper
                // and result has no other way to know which side was chosen.
                fileType = 1;
                checkPermission();
            }
        });

        backImageChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileType = 2;
                checkPermission();
            }
        });

        verifyAadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // VerifyAadhar reads the form fields and both files directly, so it must only run
                // after valid() has passed.
                if (valid()) {
                    VerifyAadhar();
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue tied to this view so its workers do not outlive the views the callbacks
        // write to.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both the mobile and the email verified flags must be true before anything Aadhar-related
        // shows. Otherwise only the not-required card is shown and no request is made.
        if (session.getMobileVerified() && session.getEmailVerified()) {
            aadharNotRequired.setVisibility(View.GONE);
            aadharVerify.setVisibility(View.GONE);
            aadharVerified.setVisibility(View.GONE);

            // -1 shows the empty form and makes no request. Any other value fetches the stored
            // details, and the value 2 also keeps the form visible so a new submission can be
            // sent.
            if (session.getAadharVerified() == -1) {
                //Show form
                aadharVerify.setVisibility(View.VISIBLE);
            } else {
                //Show response

                if (session.getAadharVerified() == 2) {
                    //Show form - review
                    aadharVerify.setVisibility(View.VISIBLE);
                }

                //Call API - get aadhar details
                getAadharDetails();
            }


        } else {
            aadharNotRequired.setVisibility(View.VISIBLE);
            aadharVerify.setVisibility(View.GONE);
            aadharVerified.setVisibility(View.GONE);
        }
    }

    // Pick DOB
    public void pickDate(TextView dateView) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added. The parts are not
                        // zero-padded: 5 January 2000 becomes "2000-1-5", and this string is sent
                        // as aadhar_dob.
                        String dobV = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        dateView.setText(dobV);
                    }
                }, mYear, mMonth, mDay);
        // The limit is a fixed count of milliseconds, about 6575 days before now, rather than a
        // calendar subtraction, so it can differ by a day from the same date exactly eighteen
        // years back.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 568100000000L);//18yrs
        datePickerDialog.setTitle("Select Birth Date");
        datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.show();
    }

    //---------Image picker method start----------------
    // Permissions needed before picking an image
    private ActivityResultLauncher<String[]> mMultipleResults = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                // Registered as a field initializer because AndroidX only accepts result
                // registration before the fragment is created. The map holds one entry for each
                // permission in the launch request.
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // The picker needs the camera grant. Newer Android versions refuse the storage
                    // grants outright, so those are not asked of the result.
                    if (Boolean.TRUE.equals(result.get(Manifest.permission.CAMERA))) {
                        selectImage();
                    } else {
                        Toast.makeText(context, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Five permissions are requested together, but the result callback only looks at CAMERA, so
     * whether the cropper opens depends on that single grant.
     */
    public void checkPermission() {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE};

        mMultipleResults.launch(PERMISSIONS_STORAGE);
    }

    void selectImage() {

        // Started with this fragment as the target, so the crop result arrives in this fragment's
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. The frame is fixed at 16:9.
        CropImage.activity()
                .setScaleType(CropImageView.ScaleType.FIT_CENTER)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(16, 9)
                .setCropMenuCropButtonTitle("Next")
                .start(getContext(), this
                );
    }

    /**
     * Handles results from two image libraries. The CropImage branch and the Croperino switch are
     * checked one after the other, and each acts only on its own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Result from CropImage
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            try {
                //Get image path
                String filePath = result.getUriFilePath(context, true);
                AppUtils.showLog(TAG, "File type : " + fileType);
                File f = new File(filePath);
                // If the path does not point to an existing file, the user is asked to pick again
                // and the earlier choice for that side stays as it was.
                if (f.exists()) {
                    AppUtils.showLog(TAG, "File path : " + f.getAbsolutePath());

                    // The chosen File is kept for upload and also decoded into the preview, so
                    // what is shown is the file that will be sent.
                    if (fileType == 1) {
                        frontImageFile = f;
                        Bitmap bitmap = BitmapFactory.decodeFile(frontImageFile.getAbsolutePath());
                        frontImageChoose.setImageBitmap(bitmap);
                    } else {
                        backImageFile = f;
                        Bitmap bitmap = BitmapFactory.decodeFile(backImageFile.getAbsolutePath());
                        backImageChoose.setImageBitmap(bitmap);
                    }

                } else {
                    AppUtils.customToast(context, "Please select image again...");
                }
            } catch (Exception e) {
                // Any exception in this branch is only logged, so the earlier file and preview for
                // that side stay unchanged.
                AppUtils.showLog(TAG, e.getMessage());
            }
        }

        //Results from Croperino
        switch (requestCode) {
            // Croperino hands off through request codes: a photo or gallery pick starts
            // runCropImage on the shared temp file, and the crop comes back as REQUEST_CROP_PHOTO.
            case CroperinoConfig.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), (Activity) context, false, 0, 0, R.color.font_color, R.color.white);
                }

                break;
            case CroperinoConfig.REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result is first copied into Croperino's temp file, because the
                    // crop and its result both read only that temp file.
                    CroperinoFileUtil.newGalleryFile(data, (Activity) context);
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), (Activity) context, false, 0, 0, R.color.font_color, R.color.white);
                }

                break;

            //The result of the cropped image
            case CroperinoConfig.REQUEST_CROP_PHOTO:
                //check if the result comes from the croperino activity
                if (resultCode == Activity.RESULT_OK) {
                    // This path only updates the preview. frontImageFile and backImageFile are set
                    // only by the CropImage branch above, and those are what valid() and the
                    // upload use.
                    Uri i = Uri.fromFile(CroperinoFileUtil.getTempFile());

                    AppUtils.showLog(TAG, "File type 1 -: " + fileType);

                    if (fileType == 1) {
                        frontImageChoose.setImageURI(i);
                    } else {
                        backImageChoose.setImageURI(i);
                    }
                }
        }
    }

    //-------------------------Image picker method end-----------------------------

    // Form validation
    boolean valid() {
        // Each of the three text checks sets or clears its own field error and adds one to
        // validItem, so all three errors can show at once.
        boolean valid = false;
        int validItem = 0;

        boolean isValidUserName = AppUtils.isValidName(userNameET.getText().toString());

        if (!isValidUserName) {
            userNameET.setError("Please enter valid user name");
        } else {
            validItem = validItem + 1;
            userNameET.setError(null);
        }

        boolean isValidAadharNumber = AppUtils.isValidAadhaarNumber(aadharNumberET.getText().toString());

        if (!isValidAadharNumber) {
            aadharNumberET.setError("Please enter valid aadhar number");
        } else {
            validItem = validItem + 1;
            aadharNumberET.setError(null);
        }

        if (dobET.getText().toString().equals("")) {
            dobET.setError("Please select your DOB");
        } else {
            validItem = validItem + 1;
            dobET.setError(null);
        }

        // Images are checked only when all three text fields pass. For example, with a valid name,
        // an invalid number and a DOB set, validItem is 2, so false is returned without the image
        // message.
        if (validItem == 3) {
            if (frontImageFile != null && backImageFile != null) {
                valid = true;
            } else {
                valid = false;
                AppUtils.showError(context, "Please enter the aadhar images");
            }
        } else {
            valid = false;
        }


        return valid;
    }

    // Verify Aadhar
    void VerifyAadhar() {
        // When offline, nothing is sent and the Flashbar action calls this method again, which
        // repeats the connectivity check.
        if (cd.isConnectingToInternet()) {


            progressDialog.show();

            String url = Constant.base_url + Constant.verifyAadhar;

            AppUtils.showLog(TAG, "Url : " + url);
            // The listener gets the raw NetworkResponse, so the body is decoded by hand using the
            // charset from the response headers.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            progressDialog.dismiss();

                            String resultResponse = null;
                            try {
                                // If the charset is not supported, resultResponse stays null and
                                // is passed on to the JSON parsing below.
                                resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            } catch (UnsupportedEncodingException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }

                            AppUtils.showLog(TAG, resultResponse);
                            try {
                                JSONObject resultObject = new JSONObject(resultResponse);
                                // The server's message is shown either way; only its styling
                                // depends on the success flag.
                                if (resultObject.getBoolean("success")) {
                                    AppUtils.showSuccess(context, resultObject.getString("message"));
                                } else {
                                    AppUtils.showError(context, resultObject.getString("message"));
                                }

                                // The form is hidden and the details are fetched again whether
                                // success was true or false, so the card shows what the server now
                                // holds.
                                aadharVerify.setVisibility(View.GONE);
                                getAadharDetails();

                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                                // Retrying sends the whole upload again, reading the current field
                                // text and both image files anew.
                                AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VerifyAadhar();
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
                    if (error.networkResponse != null) {
                        AppUtils.showLog(TAG, "Error code : " + error.networkResponse.statusCode);
                    }

                    // No response (e.g. timeout) is treated like any other retryable error
                    if (error.networkResponse == null || (error.networkResponse.statusCode != 401 && error.networkResponse.statusCode != 403)) {
                        // Anything other than 401 or 403, including no response at all, leads to a
                        // retry prompt that repeats the whole upload.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VerifyAadhar();
                            }
                        });
                    } else {
                        //Move to login screen
                        if (error.networkResponse.data != null) {
                            // The server's message from the 401 or 403 body is shown if it parses.
                            // A parse failure is only logged, and the logout below still happens.
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject resultObject = new JSONObject(body);
                                AppUtils.customToast(context, resultObject.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        // The session is cleared before login opens, and finishAffinity closes
                        // this task's activities so the back button cannot return to an
                        // authenticated screen.
                        session.LogOut();
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        ((Activity) context).finishAffinity();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Accept", "application/json");
                    // The Authorization header is the stored session value as it is, with nothing
                    // added to it.
                    header.put("Authorization", session.getUserAuth());
                    // Only the header names are logged, so the token value is kept out of the log.
                    AppUtils.showLog("Header", header.keySet().toString());
                    return header;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The values are read when Volley builds the request body, not at the moment
                    // of the click.
                    params.put("aadhar_name", userNameET.getText().toString());
                    params.put("aadhar_number", aadharNumberET.getText().toString());
                    params.put("aadhar_dob", dobET.getText().toString());
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {

                    Map<String, DataPart> params = new HashMap<>();
                    // The part names "image" and "imageback" are the same keys that
                    // getAadharDetails reads back for the two photo URLs.
                    params.put("image", new DataPart("front_image.png", convertToByte(frontImageFile.getAbsolutePath()), "image/jpg"));
                    params.put("imageback", new DataPart("back_image.png", convertToByte(backImageFile.getAbsolutePath()), "image/jpg"));
                    return params;
                }
            };

            // The cache is off so every submission goes to the server.
            multipartRequest.setShouldCache(false);
            // A timeout of 0 is passed to the retry policy unchanged.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            multipartRequest.setRetryPolicy(policy);
            requestQueue.add(multipartRequest);
        } else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    VerifyAadhar();
                }
            });
        }
    }

    // media convert to byte array
    public byte[] convertToByte(String path) {
        File file = new File(path);
        // The buffer is sized from file.length() cast to int, so the whole file is held in memory
        // at once.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        // A file that can't be read fails the upload, which then offers its retry.
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes;
    }

    // Aadhar View
    void getAadharDetails() {
        // Same offline handling as VerifyAadhar: no request, and the Flashbar action retries this
        // method.
        if (cd.isConnectingToInternet()) {


            progressDialog.show();

            String url = Constant.base_url + Constant.viewAadhar;

            // A GET with no parameters; the user is identified only by the Authorization header
            // below.
            StringRequest getAadharDetailsRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();

                    AppUtils.showLog(TAG, response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Only a success response changes the card. On failure the message is
                        // shown and the card's visibility stays as it was.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject responseData = jsonObject.getJSONObject("data");

                            userNameTV.setText(responseData.getString("aadhar_name"));
                            aadharNumberTV.setText(responseData.getString("aadhar_number"));
                            dobTV.setText(responseData.getString("aadhar_dob"));

                            // Picasso loads the photos asynchronously after the text is set, so
                            // the images can appear after the card is already visible.
                            Picasso.get().load(responseData.getString("image")).into(frontImage);
                            Picasso.get().load(responseData.getString("imageback")).into(backImage);

                            // Both checks are needed because a key can be present with a JSON null
                            // value, and getString would then return the text "null" instead of
                            // hiding the comment.
                            if (responseData.has("comment") && !responseData.isNull("comment")) {
                                comment.setText(responseData.getString("comment"));
                                comment.setVisibility(View.VISIBLE);
                            } else {
                                comment.setVisibility(View.GONE);
                            }

                            // The verified card is revealed only once every required field has
                            // been read, so a JSONException part way through leaves it hidden and
                            // offers a retry instead.
                            aadharVerified.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showError(context, jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        AppUtils.showLog(TAG, e.getMessage());
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getAadharDetails();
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

                    // No response (e.g. timeout) is treated like any other retryable error
                    if (error.networkResponse == null || (error.networkResponse.statusCode != 401 && error.networkResponse.statusCode != 403)) {
                        // Retrying here only repeats the fetch, never the upload.
                        AppUtils.showRetryOption(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getAadharDetails();
                            }
                        });
                    } else {
                        //Move to login screen
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                AppUtils.showLog(TAG, body);
                                JSONObject resultObject = new JSONObject(body);
                                AppUtils.customToast(context, resultObject.getString("message"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                AppUtils.showLog(TAG, e.getMessage());
                            }
                        }
                        // Same logout sequence as the upload path: clear the session, open login,
                        // and close the task.
                        session.LogOut();
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        ((Activity) context).finishAffinity();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Accept", "application/json");
                    header.put("Authorization", session.getUserAuth());
                    AppUtils.showLog("Header", header.keySet().toString());
                    return header;
                }
            };
            getAadharDetailsRequest.setShouldCache(false);
            // Volley's default timeout, so a stalled server ends in the retry prompt.
            int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            getAadharDetailsRequest.setRetryPolicy(policy);
            // Requests from both methods share the one queue created in onCreateView, so
            // onDestroyView stops this fetch as well.
            requestQueue.add(getAadharDetailsRequest);
        } else {
            AppUtils.NoInternet(context, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(Flashbar flashbar) {
                    getAadharDetails();
                }
            });
        }
    }
}
