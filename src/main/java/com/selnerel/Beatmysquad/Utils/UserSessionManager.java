/*
 * Reads and writes the signed-in session in one private SharedPreferences file, keyed by the
 * constants and literal keys below. createUserLoginSession stores the token and the logged-in flag
 * together, checkUserLogin and getUserAuth read them back, and LogOut empties the file. Most
 * profile, balance and verification values have a setter that applies at once and a getter that
 * falls back to a default when the key is absent, so those getters work before the first server
 * reply.
 */
package com.selnerel.Beatmysquad.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's token and profile, kept in the "BeatmysquadSession" preferences. Each value
 * lives under one key, whichever pair of methods reads or writes it.
 */
public class UserSessionManager {
    static final String PREF_NAME = "BeatmysquadSession";
    static final String KEY_TOKEN = "token";
    static final String KEY_LOGGED_IN = "is_logged_in";
    static final String KEY_NOTIFICATION_TOKEN = "notification_token";

    /**
     * One editor is taken in the constructor and reused for every write. Each setter calls apply,
     * so the value can be read through pref at once while the disk write runs in the background.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public UserSessionManager(Context context) {
        // Every instance opens the same named file, so a value written through one instance is
        // seen by the others.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Stores the bare token and marks the user as signed in.
     */
    public void createUserLoginSession(String token) {
        // Token and flag go in one apply, so both are written together.
        editor.putString(KEY_TOKEN, token);
        editor.putBoolean(KEY_LOGGED_IN, true);
        editor.apply();
    }

    /**
     * False until createUserLoginSession runs, and false again after LogOut.
     */
    public boolean checkUserLogin() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * The Authorization header value: "Bearer " followed by the stored token.
     */
    public String getUserAuth() {
        // Built on each call from the stored token, so a new login is picked up without making a
        // new instance.
        return "Bearer " + pref.getString(KEY_TOKEN, "");
    }

    /**
     * Clears the token and every stored profile value.
     */
    public void LogOut() {
        // clear removes every key in the file, the notification token included. Afterwards
        // checkUserLogin is false, the balances read "0" and the verification statuses read -1.
        editor.clear().apply();
    }

    /**
     * The push token sent as device_token, or "" when there is none.
     */
    public String getNotificationToken() {
        return pref.getString(KEY_NOTIFICATION_TOKEN, "");
    }

    public void setUserID(String value) {
        editor.putString("id", value).apply();
    }

    public void setTeamName(String value) {
        editor.putString("team", value).apply();
    }

    public String getTeamName() {
        return pref.getString("team", "");
    }

    public void setUserName(String value) {
        editor.putString("name", value).apply();
    }

    public String getUserName() {
        return pref.getString("name", "");
    }

    public void setEmailAddress(String value) {
        editor.putString("email", value).apply();
    }

    public String getEmailAddress() {
        return pref.getString("email", "");
    }

    public void setUserImage(String value) {
        editor.putString("image", value).apply();
    }

    public String getUserImage() {
        return pref.getString("image", "");
    }

    public void setMobileNumber(String value) {
        editor.putString("mobile", value).apply();
    }

    public String getMobileNumber() {
        return pref.getString("mobile", "");
    }

    public void setState(String value) {
        editor.putString("state", value).apply();
    }

    public String getState() {
        return pref.getString("state", "");
    }

    public void setPinCode(String value) {
        editor.putString("pincode", value).apply();
    }

    public String getPinCode() {
        return pref.getString("pincode", "");
    }

    public void setReferCode(String value) {
        editor.putString("refer_code", value).apply();
    }

    public String getReferCode() {
        return pref.getString("refer_code", "");
    }

    /**
     * setUserDOB and getDOB share the "dob" key.
     */
    public void setUserDOB(String value) {
        editor.putString("dob", value).apply();
    }

    public String getDOB() {
        return pref.getString("dob", "");
    }

    public void setGender(String value) {
        editor.putString("gender", value).apply();
    }

    public String getGender() {
        return pref.getString("gender", "");
    }

    public void setAddress(String value) {
        editor.putString("address", value).apply();
    }

    public String getAddress() {
        return pref.getString("address", "");
    }

    public void setCity(String value) {
        editor.putString("city", value).apply();
    }

    public String getCity() {
        return pref.getString("city", "");
    }

    /**
     * Balances are kept as the text given and are not parsed here.
     */
    public void setDepositBalance(String value) {
        editor.putString("balance", value).apply();
    }

    /**
     * Number text; "0" until set.
     */
    public String getDepositBalance() {
        return pref.getString("balance", "0");
    }

    public void setWinningBalance(String value) {
        editor.putString("winning", value).apply();
    }

    /**
     * Number text; "0" until set.
     */
    public String getWinningBalance() {
        return pref.getString("winning", "0");
    }

    public void setBonusBalance(String value) {
        editor.putString("bonus", value).apply();
    }

    /**
     * Number text; "0" until set.
     */
    public String getBonusBalance() {
        return pref.getString("bonus", "0");
    }

    /**
     * A verification flag that was never set reads false.
     */
    public void setMobileVerified(boolean value) {
        editor.putBoolean("mobile_verify", value).apply();
    }

    public boolean getMobileVerified() {
        return pref.getBoolean("mobile_verify", false);
    }

    public void setEmailVerified(boolean value) {
        editor.putBoolean("email_verify", value).apply();
    }

    public boolean getEmailVerified() {
        return pref.getBoolean("email_verify", false);
    }

    /**
     * PAN, bank and Aadhar statuses are kept as int codes.
     */
    public void setPANVerified(int value) {
        editor.putInt("pan_verify", value).apply();
    }

    /**
     * The raw status from the server; -1 (nothing submitted) until set.
     */
    public int getPANVerified() {
        return pref.getInt("pan_verify", -1);
    }

    public void setBankVerified(int value) {
        editor.putInt("bank_verify", value).apply();
    }

    /**
     * The raw status from the server; -1 (nothing submitted) until set.
     */
    public int getBankVerified() {
        return pref.getInt("bank_verify", -1);
    }

    public void setAadharVerified(int value) {
        editor.putInt("aadhar_verify", value).apply();
    }

    /**
     * The raw status from the server; -1 (nothing submitted) until set.
     */
    public int getAadharVerified() {
        return pref.getInt("aadhar_verify", -1);
    }
}
