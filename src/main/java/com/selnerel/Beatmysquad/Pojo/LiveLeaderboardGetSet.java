/*
 * Models the live ranking reply with one type at three levels: the envelope, a data object
 * carrying teams and totalteams, and each ranked team. It mirrors LeaderboardGetSet, but has no
 * joinid and adds rank, points and winningamount for each team. Getters and setters are plain
 * pass-throughs, and fields not sent keep Java defaults.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope, as the data object (teams, totalteams) and as each
 * ranked team.
 */
public class LiveLeaderboardGetSet {
    boolean success;
    String message;
    LiveLeaderboardGetSet data;
    ArrayList<LiveLeaderboardGetSet> teams;
    /**
     * It is read as its own value, and nothing here ties it to teams.size().
     */
    int totalteams;
    String image, team, teamid;
    /**
     * rank is an int, so an absent rank reads as 0 rather than null.
     */
    int teamnumber, rank;
    /**
     * Both are doubles that read 0.0 when absent; any display formatting is up to the caller.
     */
    double points, winningamount;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LiveLeaderboardGetSet getData() {
        return data;
    }

    public void setData(LiveLeaderboardGetSet data) {
        this.data = data;
    }

    public ArrayList<LiveLeaderboardGetSet> getTeams() {
        return teams;
    }

    public void setTeams(ArrayList<LiveLeaderboardGetSet> teams) {
        this.teams = teams;
    }

    public int getTotalteams() {
        return totalteams;
    }

    public void setTotalteams(int totalteams) {
        this.totalteams = totalteams;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getTeamid() {
        return teamid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public int getTeamnumber() {
        return teamnumber;
    }

    public void setTeamnumber(int teamnumber) {
        this.teamnumber = teamnumber;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public double getWinningamount() {
        return winningamount;
    }

    public void setWinningamount(double winningamount) {
        this.winningamount = winningamount;
    }
}
