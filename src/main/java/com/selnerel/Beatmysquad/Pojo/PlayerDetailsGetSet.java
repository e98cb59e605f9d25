/*
 * Models a player-details reply whose data is a single object of the same type. That object holds
 * the player's profile and a list of per-match entries of the nested MatchesGetSet. Accessors pass
 * values through with no checks, and anything not sent keeps Java defaults: null references and
 * 0.0 doubles.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope and as the player's details, with one MatchesGetSet
 * per match played.
 */
public class PlayerDetailsGetSet {
    boolean success;
    String message;
    PlayerDetailsGetSet data;
    String id, name, teamname, role, image;
    /**
     * On the player, credit and points are doubles, while each match's points and share in
     * MatchesGetSet are strings.
     */
    double credit, points;
    /**
     * The list is null, not empty, until set, so callers that iterate over it need a null check.
     */
    ArrayList<MatchesGetSet> matches;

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

    public PlayerDetailsGetSet getData() {
        return data;
    }

    public void setData(PlayerDetailsGetSet data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public ArrayList<MatchesGetSet> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<MatchesGetSet> matches) {
        this.matches = matches;
    }

    /**
     * The player's points and selection share in one match.
     */
    public static class MatchesGetSet {
        /**
         * All four fields are strings, matchdate included, so no date parsing or numeric check
         * happens here. Unlike ChallengesGetSet and OffersGetSet, this class is not Serializable.
         */
        String shortname, matchdate, total_points, selectper;

        public String getShortname() {
            return shortname;
        }

        public void setShortname(String shortname) {
            this.shortname = shortname;
        }

        public String getMatchdate() {
            return matchdate;
        }

        public void setMatchdate(String matchdate) {
            this.matchdate = matchdate;
        }

        public String getTotal_points() {
            return total_points;
        }

        public void setTotal_points(String total_points) {
            this.total_points = total_points;
        }

        public String getSelectper() {
            return selectper;
        }

        public void setSelectper(String selectper) {
            this.selectper = selectper;
        }
    }
}
