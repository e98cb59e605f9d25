/*
 * Keeps the selected match and contest in memory for the life of the app process, shared by every
 * screen that reads the application object. setMatchData fills the seven match fields in one call,
 * while the team colours, match status and challenge id are each set on their own. Nothing is
 * saved to storage, so every field is null again after the process restarts.
 */
package com.selnerel.Beatmysquad.Utils;

import android.app.Application;

/**
 * The application object, holding the match and contest the user is looking at. Screens read it
 * through (GlobalVariables) getApplicationContext(), so the manifest must name this class.
 */
public class GlobalVariables extends Application {
    /**
     * Filled only through setMatchData, and null before its first call.
     */
    String match_key, team1_name, team2_name, team1_logo, team2_logo, series, match_time;
    /**
     * Each is set through its own setter, apart from setMatchData.
     */
    String team1Color, team2Color, matchStatus, challenge_id;

    /**
     * match_time is the start time, "yyyy-MM-dd HH:mm:ss".
     */
    public void setMatchData(String match_key, String team1_name, String team2_name, String team1_logo,
                             String team2_logo, String series, String match_time) {
        this.match_key = match_key;
        this.team1_name = team1_name;
        this.team2_name = team2_name;
        this.team1_logo = team1_logo;
        this.team2_logo = team2_logo;
        this.series = series;
        this.match_time = match_time;
    }

    public String getMatch_key() {
        return match_key;
    }

    public String getTeam1_name() {
        return team1_name;
    }

    public String getTeam2_name() {
        return team2_name;
    }

    public String getMatch_time() {
        return match_time;
    }

    public String getTeam1Color() {
        return team1Color;
    }

    public void setTeam1Color(String team1Color) {
        this.team1Color = team1Color;
    }

    public String getTeam2Color() {
        return team2Color;
    }

    public void setTeam2Color(String team2Color) {
        this.team2Color = team2Color;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(String matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }
}
