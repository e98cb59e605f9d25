/*
 * Holds a player-list response and each player in it, and moves both through an Android Parcel.
 * The outer object uses the envelope fields, and each element of data reuses the same fields for
 * one player, so on any instance one group of fields goes unused. The protected constructor,
 * CREATOR and writeToParcel must agree on field order, and the data list is parcelled recursively
 * through this class's own CREATOR.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One class serves as the getallplayers envelope (success, message, data, sport_category) and as
 * each player. role is the position code; team is "team1" or "team2".
 */
public class PlayersGetSet implements Parcelable {
    boolean success;
    String message;
    /**
     * Elements are this same type, so writing the envelope writes every player through
     * writeToParcel, and reading rebuilds each one through CREATOR.
     */
    ArrayList<PlayersGetSet> data;
    SportsData sport_category;
    /**
     * All text is kept exactly as given, including the two selection percentages, which stay
     * strings and are never parsed here.
     */
    String id, name, team, teamname, role, position_new, image, captain_selection_percentage, vice_captain_selection_percentage;
    double credit, points;
    int playingstatus;
    boolean captain, vicecaptain;

    /**
     * Leaves every field at its Java default (false, null or 0); a setter, or the Parcel
     * constructor, fills them in.
     */
    public PlayersGetSet() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PlayersGetSet(Parcel in) {
        // Booleans travel as one byte, so any non-zero byte reads back as true, matching the 1 or
        // 0 that writeToParcel writes.
        success = in.readByte() != 0;
        message = in.readString();
        // A null list written by writeTypedList comes back as null rather than an empty list, so
        // callers must check before iterating.
        data = in.createTypedArrayList(PlayersGetSet.CREATOR);
        // Works only because writeParcelable recorded the object's class name; a null
        // sport_category reads back as null.
        sport_category = in.readParcelable(SportsData.class.getClassLoader());
        id = in.readString();
        name = in.readString();
        team = in.readString();
        teamname = in.readString();
        role = in.readString();
        position_new = in.readString();
        image = in.readString();
        captain_selection_percentage = in.readString();
        vice_captain_selection_percentage = in.readString();
        // The numeric fields follow all the strings; reading them in any other order than they
        // were written would misread every later byte.
        credit = in.readDouble();
        points = in.readDouble();
        playingstatus = in.readInt();
        captain = in.readByte() != 0;
        vicecaptain = in.readByte() != 0;
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, and the nested data
     * list is read through it as well.
     */
    public static final Creator<PlayersGetSet> CREATOR = new Creator<PlayersGetSet>() {
        @Override
        public PlayersGetSet createFromParcel(Parcel in) {
            return new PlayersGetSet(in);
        }

        @Override
        public PlayersGetSet[] newArray(int size) {
            // Returns an array of the given size filled with nulls, for the framework to fill.
            return new PlayersGetSet[size];
        }
    };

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

    public ArrayList<PlayersGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<PlayersGetSet> data) {
        this.data = data;
    }

    public SportsData getSport_category() {
        return sport_category;
    }

    public void setSport_category(SportsData sport_category) {
        this.sport_category = sport_category;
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

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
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

    public String getPosition_new() {
        return position_new;
    }

    public void setPosition_new(String position_new) {
        this.position_new = position_new;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCaptain_selection_percentage() {
        return captain_selection_percentage;
    }

    public void setCaptain_selection_percentage(String captain_selection_percentage) {
        this.captain_selection_percentage = captain_selection_percentage;
    }

    public String getVice_captain_selection_percentage() {
        return vice_captain_selection_percentage;
    }

    public void setVice_captain_selection_percentage(String vice_captain_selection_percentage) {
        this.vice_captain_selection_percentage = vice_captain_selection_percentage;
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

    public int getPlayingstatus() {
        return playingstatus;
    }

    public void setPlayingstatus(int playingstatus) {
        this.playingstatus = playingstatus;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public boolean isVicecaptain() {
        return vicecaptain;
    }

    public void setVicecaptain(boolean vicecaptain) {
        this.vicecaptain = vicecaptain;
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are held in the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        // Writes a count and then each player, or a null marker when data is null.
        dest.writeTypedList(data);
        dest.writeParcelable(sport_category, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(team);
        dest.writeString(teamname);
        dest.writeString(role);
        dest.writeString(position_new);
        dest.writeString(image);
        dest.writeString(captain_selection_percentage);
        dest.writeString(vice_captain_selection_percentage);
        dest.writeDouble(credit);
        dest.writeDouble(points);
        dest.writeInt(playingstatus);
        dest.writeByte((byte) (captain ? 1 : 0));
        dest.writeByte((byte) (vicecaptain ? 1 : 0));
    }
}
