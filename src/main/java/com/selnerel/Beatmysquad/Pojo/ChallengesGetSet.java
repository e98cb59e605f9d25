/*
 * Models the contest replies as one recursive type. The envelope's data holds categories, and each
 * category's contest list holds contests, all sharing the same fields. Accessors are plain
 * pass-throughs, and nothing keeps the levels apart, so fields that belong to another level stay
 * at their defaults of false, zero or null. Because the class is Serializable, an instance can go
 * into a Bundle only if everything it references is serializable too.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One class serves as the response envelope (success, message, data), as a contest category
 * (title, contest) in getallcontest, and as each contest. Serializable so a contest can travel in
 * a Bundle.
 */
public class ChallengesGetSet implements Serializable {
    boolean success;
    String message;
    /**
     * This is the same type as the outer object; on a category or a contest it stays null unless
     * set.
     */
    ArrayList<ChallengesGetSet> data;
    String title;
    ArrayList<ChallengesGetSet> contest;
    /**
     * Amounts, percentages, the entry fee and the refer code arrive as strings, so any arithmetic
     * on them needs parsing first.
     */
    String id, name, win_amount, contest_type, winning_percentage, bonus_percentage, entryfee, refercode;
    /**
     * These ints default to 0, so an absent value and a real zero, for example in joinedusers or
     * rank, read the same.
     */
    int is_bonus, multi_entry, team_limit, maximum_user, joinedusers, totalwinners, teamnumber, rank;
    /**
     * Both doubles read 0.0 when absent.
     */
    double points, winningamount;
    /**
     * Its getter is isIsselected, the bean form for a boolean named isselected. It defaults to
     * false.
     */
    boolean isselected;
    /**
     * This is the element type that PriceCardFragment casts its "price_list" argument to.
     * Serializing a contest with a non-null price_card needs priceCardGetSet to be Serializable as
     * well; otherwise writeObject throws NotSerializableException.
     */
    ArrayList<priceCardGetSet> price_card;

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

    public ArrayList<ChallengesGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<ChallengesGetSet> data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ChallengesGetSet> getContest() {
        return contest;
    }

    public void setContest(ArrayList<ChallengesGetSet> contest) {
        this.contest = contest;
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

    public String getWin_amount() {
        return win_amount;
    }

    public void setWin_amount(String win_amount) {
        this.win_amount = win_amount;
    }

    public String getContest_type() {
        return contest_type;
    }

    public void setContest_type(String contest_type) {
        this.contest_type = contest_type;
    }

    public String getWinning_percentage() {
        return winning_percentage;
    }

    public void setWinning_percentage(String winning_percentage) {
        this.winning_percentage = winning_percentage;
    }

    public String getBonus_percentage() {
        return bonus_percentage;
    }

    public void setBonus_percentage(String bonus_percentage) {
        this.bonus_percentage = bonus_percentage;
    }

    public String getEntryfee() {
        return entryfee;
    }

    public void setEntryfee(String entryfee) {
        this.entryfee = entryfee;
    }

    public String getRefercode() {
        return refercode;
    }

    public void setRefercode(String refercode) {
        this.refercode = refercode;
    }

    public int getIs_bonus() {
        return is_bonus;
    }

    public void setIs_bonus(int is_bonus) {
        this.is_bonus = is_bonus;
    }

    public int getMulti_entry() {
        return multi_entry;
    }

    public void setMulti_entry(int multi_entry) {
        this.multi_entry = multi_entry;
    }

    public int getTeam_limit() {
        return team_limit;
    }

    public void setTeam_limit(int team_limit) {
        this.team_limit = team_limit;
    }

    public int getMaximum_user() {
        return maximum_user;
    }

    public void setMaximum_user(int maximum_user) {
        this.maximum_user = maximum_user;
    }

    public int getJoinedusers() {
        return joinedusers;
    }

    public void setJoinedusers(int joinedusers) {
        this.joinedusers = joinedusers;
    }

    public int getTotalwinners() {
        return totalwinners;
    }

    public void setTotalwinners(int totalwinners) {
        this.totalwinners = totalwinners;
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

    public boolean isIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }

    public ArrayList<priceCardGetSet> getPrice_card() {
        return price_card;
    }

    public void setPrice_card(ArrayList<priceCardGetSet> price_card) {
        this.price_card = price_card;
    }
}
