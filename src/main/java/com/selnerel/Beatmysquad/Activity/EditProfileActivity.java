/*
 * Lets a signed-in user edit the profile held in UserSessionManager and change the profile
 * picture. onCreate fills nine EditTexts from the session and loads the stored image URL with
 * Picasso. Save sends those texts as form fields; only when the server answers success does it
 * write the same texts back into the session and close the screen. Tapping the picture starts a
 * square crop whose result lands in onActivityResult, which stores the file in imageFile and calls
 * uploadImage at once. Both requests share the headers from headers(), one progress dialog and the
 * activity's own Volley queue, which onDestroy stops.
 */
package com.selnerel.Beatmysquad.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.selnerel.Beatmysquad.R;
import com.selnerel.Beatmysquad.Utils.AppUtils;
import com.selnerel.Beatmysquad.Utils.CommonFunctions;
import com.selnerel.Beatmysquad.Utils.ConnectionDetector;
import com.selnerel.Beatmysquad.Utils.Constant;
import com.selnerel.Beatmysquad.Utils.UserSessionManager;
import com.selnerel.Beatmysquad.Utils.VolleyMultipartRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the stored profile. Save posts every field to editprfoile and copies them into the
 * session; tapping the photo crops a picture and uploads it at once to updateuserimage.
 */
public class EditProfileActivity extends BaseActivity {
    String TAG = getClass().getSimpleName();
    UserSessionManager session;
    ConnectionDetector cd;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    CircleImageView userImage;
    EditText team, name, email, dob, gender, state, city, address, pincode;
    /**
     * Cropped picture to upload. onActivityResult sets it before calling uploadImage, and
     * getByteData reads it again, so a retry sends the same file.
     */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        session = new UserSessionManager(this);
        cd = new ConnectionDetector(this);
        // Queue owned by this activity; every request here is added to it, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = AppUtils.getProgressDialog(this);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText("Edit Profile");

        userImage = findViewById(R.id.userImage);
        team = findViewById(R.id.team);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        dob = findViewById(R.id.dob);
        gender = findViewById(R.id.gender);
        state = findViewById(R.id.state);
        city = findViewById(R.id.city);
        address = findViewById(R.id.address);
        pincode = findViewById(R.id.pincode);

        team.setText(session.getTeamName());
        name.setText(session.getUserName());
        email.setText(session.getEmailAddress());
        dob.setText(session.getDOB());
        gender.setText(session.getGender());
        state.setText(session.getState());
        city.setText(session.getCity());
        address.setText(session.getAddress());
        pincode.setText(session.getPinCode());
        // Picasso is asked to load only when a URL is stored; an empty value leaves the layout's
        // own image in place.
        if (!session.getUserImage().equals("")) {
            Picasso.get().load(session.getUserImage()).placeholder(R.drawable.default_user).into(userImage);
        }

        // The crop result comes back to onActivityResult, as in the KYC fragments.
        userImage.setOnClickListener(v -> CropImage.activity().setScaleType(CropImageView.ScaleType.FIT_CENTER)
                .setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                .setCropMenuCropButtonTitle("Done").start(this));

        findViewById(R.id.btnSave).setOnClickListener(v -> saveProfile());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop library's request code is handled; any other result does nothing beyond
        // super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            try {
                File file = new File(result.getUriFilePath(this, true));
                if (file.exists()) {
                    imageFile = file;
                    uploadImage();
                } else {
                    AppUtils.customToast(this, "Please select image again...");
                }
            } catch (Exception e) {
                // Any failure to resolve the cropped file, such as a missing result, is only
                // logged and leaves imageFile unchanged.
                AppUtils.showLog(TAG, e.getMessage());
            }
        }
    }

    void saveProfile() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.editprofile;
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                progressDialog.dismiss();
                AppUtils.showLog(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        // The session is updated only after the server reports success, from the
                        // fields as they read at this moment, so a rejected save leaves the stored
                        // profile untouched.
                        session.setTeamName(team.getText().toString());
                        session.setUserName(name.getText().toString());
                        if (!email.getText().toString().trim().equals(session.getEmailAddress().trim())) session.setEmailVerified(false);
                        session.setEmailAddress(email.getText().toString());
                        session.setUserDOB(dob.getText().toString());
                        session.setGender(gender.getText().toString());
                        session.setState(state.getText().toString());
                        session.setCity(city.getText().toString());
                        session.setAddress(address.getText().toString());
                        session.setPinCode(pincode.getText().toString());
                        AppUtils.customToast(this, object.getString("message"));
                        finish();
                    } else {
                        AppUtils.showError(this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    // A reply that is not JSON, or that lacks success or message, lands here and
                    // offers to run the whole save again.
                    AppUtils.showRetryOption(this, (dialog, which) -> saveProfile());
                }
            }, error -> {
                progressDialog.dismiss();
                // Network and HTTP errors go to the shared handler, whose retry action posts the
                // profile again.
                CommonFunctions.onVolleyError(EditProfileActivity.this, error, (dialog, which) -> saveProfile());
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers();
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // All nine fields are sent each time as typed and untrimmed, with no
                    // client-side checks, so an empty field is posted as an empty string.
                    Map<String, String> params = new HashMap<>();
                    params.put("team", team.getText().toString());
                    params.put("name", name.getText().toString());
                    params.put("email", email.getText().toString());
                    params.put("dob", dob.getText().toString());
                    params.put("gender", gender.getText().toString());
                    params.put("state", state.getText().toString());
                    params.put("city", city.getText().toString());
                    params.put("address", address.getText().toString());
                    params.put("pincode", pincode.getText().toString());
                    AppUtils.showLog("Params", params.toString());
                    return params;
                }
            };
            request.setShouldCache(false);
            // Sets a zero initial timeout with Volley's default retry count and backoff
            // multiplier. With caching off, no stored reply stands in for a fresh post.
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            // Without a connection nothing is sent; the Flashbar action calls saveProfile again,
            // which checks connectivity again.
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    saveProfile();
                }
            });
        }
    }

    /**
     * Uploads imageFile as the multipart part "image"; the returned URL becomes the session's
     * image and is shown.
     */
    void uploadImage() {
        if (cd.isConnectingToInternet()) {
            progressDialog.show();
            String url = Constant.base_url + Constant.imageUploadUser;
            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, response -> {
                progressDialog.dismiss();
                try {
                    // The multipart reply arrives as raw bytes and is decoded with the charset
                    // named in the response headers before JSON parsing.
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    AppUtils.showLog(TAG, body);
                    JSONObject object = new JSONObject(body);
                    if (object.getBoolean("success")) {
                        // The new URL comes from data.image. It is saved to the session first and
                        // then loaded from there, so the view and the session show the same image.
                        session.setUserImage(object.getJSONObject("data").getString("image"));
                        Picasso.get().load(session.getUserImage()).placeholder(R.drawable.default_user).into(userImage);
                        AppUtils.showSuccess(this, object.getString("message"));
                    } else {
                        AppUtils.showError(this, object.getString("message"));
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    AppUtils.showLog(TAG, e.getMessage());
                    // Unreadable or non-JSON replies offer a retry that re-uploads the same
                    // imageFile.
                    AppUtils.showRetryOption(this, (dialog, which) -> uploadImage());
                }
            }, error -> {
                progressDialog.dismiss();
                CommonFunctions.onVolleyError(EditProfileActivity.this, error, (dialog, which) -> uploadImage());
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers();
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The file is read from disk when Volley builds the request body.
                    params.put("image", new DataPart("image.png", readFile(imageFile), "image/jpg"));
                    return params;
                }
            };
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } else {
            AppUtils.NoInternet(this, new Flashbar.OnActionTapListener() {
                @Override
                public void onActionTapped(@NonNull Flashbar flashbar) {
                    uploadImage();
                }
            });
        }
    }

    /**
     * Headers for both authenticated requests: a JSON Accept type and the session's stored
     * authorization value, passed as is.
     */
    Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", session.getUserAuth());
        return headers;
    }

    /**
     * The whole file; an unreadable file gives what was read so far (zero-filled).
     */
    byte[] readFile(File file) {
        // The buffer is sized from the file length at call time. For a missing file the length is
        // 0 and opening the stream throws, so an empty array comes back.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        } catch (IOException e) {
            AppUtils.showLog(TAG, e.getMessage());
        }
        return bytes;
    }
}
