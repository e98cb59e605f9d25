/*
 * Models the joined-teams reply at three levels using one type. The envelope's data is a single
 * object, and its teams list has one entry per joined team. totalteams is its own field and is not
 * derived from the size of teams. Accessors pass values straight through, and fields unused at a
 * given level keep their defaults of zero, false or null.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope, as the data object (teams, totalteams) and as each
 * joined team.
 */
public class LeaderboardGetSet {
    boolean success;
    String message;
    /**
     * This is a single object, unlike the list-typed data of the notification, transaction,
     * contest and offer replies.
     */
    LeaderboardGetSet data;
    ArrayList<LeaderboardGetSet> teams;
    int totalteams;
    /**
     * The identifiers and image are strings, while teamnumber below is an int that reads 0 when
     * absent.
     */
    String image, team, teamid, joinid;
    int teamnumber;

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

    public LeaderboardGetSet getData() {
        return data;
    }

    public void setData(LeaderboardGetSet data) {
        this.data = data;
    }

    public ArrayList<LeaderboardGetSet> getTeams() {
        return teams;
    }

    public void setTeams(ArrayList<LeaderboardGetSet> teams) {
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

    public String getJoinid() {
        return joinid;
    }

    public void setJoinid(String joinid) {
        this.joinid = joinid;
    }

    public int getTeamnumber() {
        return teamnumber;
    }

    public void setTeamnumber(int teamnumber) {
        this.teamnumber = teamnumber;
    }
}
