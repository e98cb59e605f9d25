/*
 * Holds the server address, endpoint names, amount limits, shared lists and message templates as
 * public static fields used across the app. Request URLs are formed by appending an endpoint name
 * to base_url. Because no field is final, any of them can be reassigned at runtime, and every
 * reader sees the new value.
 */
package com.selnerel.Beatmysquad.Utils;

import com.selnerel.Beatmysquad.Pojo.bannerGetSet;
import com.selnerel.Beatmysquad.Pojo.gamesGetSet;

import java.util.ArrayList;

public class Constant {

    /**
     * base url
     */
    public static String base_url = "https://fantasyhub.example/admin/api/";
    /**
     * Endpoint names are relative paths with no leading slash, since base_url already ends in one;
     * CommonFunctions joins them by plain concatenation, as in base_url + logOut.
     */
    public static String logOut = "logout";
    public static String userFullDetails = "userinfo";
    public static String verifyEmail = "verifyemail";
    public static String verifyMobile = "verifymobile";
    public static String resendOTP = "resendotp";
    public static String login_register_OTP = "verifyloginotp";
    public static String login_register = "login";
    public static String social_login = "sociallogin";
    public static String helpdesk = "helpdeskmail";
    public static String app_data = "getapp";
    public static String editprofile = "editprfoile";
    public static String imageUploadUser = "updateuserimage";
    public static String requestAddCash = "requestaddcash";
    public static String requestWithdraw = "withdrawrequest";
    public static String verifyAadhar = "updateaadhardetail";
    public static String verifyPan = "updatepandetail";
    public static String verifyBank = "updatebankdetail";
    public static String viewAadhar = "aadharview";
    public static String viewPAN = "panview";
    public static String viewBank = "bankview";
    public static String joinByCode_details = "joinbycodedetail";
    public static String joinByCode = "joinbycode";
    public static String createTeam = "createteam";
    public static String viewTeam = "viewteam";
    public static String getUsableBalance = "getusablebalance";
    public static String joinContest = "joinleauge";
    public static String switchTeam = "switchteams";
    public static String sendLinkUrl = "sendlinkurl";
    public static String createContest = "createprivatecontest";

    /**
     * Read once while contestShareMessage below is built, so reassigning it later does not change
     * that message.
     */
    public static String APK_url = "https://fantasyhub.example/download/app.apk";
    public static String signupBonus = "";
    public static String referBonus = "";
    public static String supportMobile = "";
    public static String supportEmail = "";
    /**
     * Plain int limits.
     */
    public static int minAddCash = 10;
    public static int maxWithdraw = 10;
    public static int minWithdraw = 10;


    /**
     * One shared list instance each for the whole process; any caller that adds to or clears a
     * list changes it for every other reader.
     */
    public static ArrayList<bannerGetSet> listBanners = new ArrayList<>();
    public static ArrayList<gamesGetSet> listGames = new ArrayList<>();
    /**
     * Built once at class initialisation; it sees APK_url's value because static fields initialise
     * in textual order and APK_url comes first. CommonFunctions fills %TeamName%, %Team1%,
     * %Team2%, %AppName% and %inviteCode% with String.replace.
     */
    public static String contestShareMessage = "%TeamName% challenged you for a fantasy contest in %Team1% vs %Team2% match on %AppName%. Visit\n" +
            "for android : \n" + Constant.APK_url + "\n" +
            "to accept the challenge.\n" +
            "\n" +
            "Alternatively you can also copy code %inviteCode% to join the contest";
    public static String AppReferText = "%REFERCODE%";
}
