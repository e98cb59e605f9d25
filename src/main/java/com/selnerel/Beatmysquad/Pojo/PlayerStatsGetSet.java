/*
 * Holds one player's fantasy scoring breakdown and also serves as its own response envelope, with
 * success, message and a data list of the same type. Every statistic, credit and percentage is
 * stored as a String, so callers must parse any value they want to compute with. Unlike the other
 * model types here it implements neither Parcelable nor Serializable and offers nothing but plain
 * getters and setters.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

public class PlayerStatsGetSet {
    /**
     * None of these is parsed or validated; a missing value stays null, so callers must check for
     * null and unparsable text before converting.
     */
    String credit,playerid,role,selectper,player_name,playerimage,duck,startingpoints,runs,fours,sixs,strike_rate
    ,thirtypoints,halfcentury,century,wickets,lbw_bowled,maidens,economy_rate,catch_points,stumping,runout,thrower,hitter,bonus
    ,negative,total,captain_selection_percentage,total_selected_vice_captain;

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public ArrayList<PlayerStatsGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<PlayerStatsGetSet> data) {
        this.data = data;
    }

    /**
     * Declared after its accessors; placement has no effect in Java.
     */
    ArrayList<PlayerStatsGetSet> data;
    /**
     * Defaults to false until set.
     */
    boolean success;
    String message;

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

    /**
     * Kept as text even though it is a credit value, for example "8.5" stays the string "8.5"
     * until a caller parses it.
     */
    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getPlayerid() {
        return playerid;
    }

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Selection share as text; no range is enforced here, so a value above 100 or a negative one
     * would be stored unchanged.
     */
    public String getSelectper() {
        return selectper;
    }

    public void setSelectper(String selectper) {
        this.selectper = selectper;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public String getPlayerimage() {
        return playerimage;
    }

    public void setPlayerimage(String playerimage) {
        this.playerimage = playerimage;
    }

    public String getDuck() {
        return duck;
    }

    public void setDuck(String duck) {
        this.duck = duck;
    }

    public String getStartingpoints() {
        return startingpoints;
    }

    public void setStartingpoints(String startingpoints) {
        this.startingpoints = startingpoints;
    }

    public String getRuns() {
        return runs;
    }

    public void setRuns(String runs) {
        this.runs = runs;
    }

    public String getFours() {
        return fours;
    }

    public void setFours(String fours) {
        this.fours = fours;
    }

    public String getSixs() {
        return sixs;
    }

    public void setSixs(String sixs) {
        this.sixs = sixs;
    }

    /**
     * A decimal such as "125.50" stays text, so sorting these strings compares characters, not
     * numbers: "99" sorts after "125".
     */
    public String getStrike_rate() {
        return strike_rate;
    }

    public void setStrike_rate(String strike_rate) {
        this.strike_rate = strike_rate;
    }

    public String getThirtypoints() {
        return thirtypoints;
    }

    public void setThirtypoints(String thirtypoints) {
        this.thirtypoints = thirtypoints;
    }

    public String getHalfcentury() {
        return halfcentury;
    }

    public void setHalfcentury(String halfcentury) {
        this.halfcentury = halfcentury;
    }

    public String getCentury() {
        return century;
    }

    public void setCentury(String century) {
        this.century = century;
    }

    public String getWickets() {
        return wickets;
    }

    public void setWickets(String wickets) {
        this.wickets = wickets;
    }

    public String getLbw_bowled() {
        return lbw_bowled;
    }

    public void setLbw_bowled(String lbw_bowled) {
        this.lbw_bowled = lbw_bowled;
    }

    public String getMaidens() {
        return maidens;
    }

    public void setMaidens(String maidens) {
        this.maidens = maidens;
    }

    public String getEconomy_rate() {
        return economy_rate;
    }

    public void setEconomy_rate(String economy_rate) {
        this.economy_rate = economy_rate;
    }

    public String getCatch_points() {
        return catch_points;
    }

    public void setCatch_points(String catch_points) {
        this.catch_points = catch_points;
    }

    public String getStumping() {
        return stumping;
    }

    public void setStumping(String stumping) {
        this.stumping = stumping;
    }

    /**
     * Accessors here do not follow field declaration order; since this class is never parcelled,
     * order has no effect.
     */
    public String getThrower() {
        return thrower;
    }

    public void setThrower(String thrower) {
        this.thrower = thrower;
    }

    public String getRunout() {
        return runout;
    }

    public void setRunout(String runout) {
        this.runout = runout;
    }

    public String getHitter() {
        return hitter;
    }

    public void setHitter(String hitter) {
        this.hitter = hitter;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    /**
     * Stored as given, not summed from the other point fields, so it can disagree with them if the
     * source does.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Returns whatever was set, with no formatting or check.
     */
    public String getCaptain_selection_percentage() {
        return captain_selection_percentage;
    }

    public void setCaptain_selection_percentage(String captain_selection_percentage) {
        this.captain_selection_percentage = captain_selection_percentage;
    }

    /**
     * Returns whatever was set, with no formatting or check.
     */
    public String getTotal_selected_vice_captain() {
        return total_selected_vice_captain;
    }

    public void setTotal_selected_vice_captain(String total_selected_vice_captain) {
        this.total_selected_vice_captain = total_selected_vice_captain;
    }
}
