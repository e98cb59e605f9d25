/*
 * Holds a teams response in three nested levels of one class and carries it through an Android
 * Parcel. The envelope holds a single data object, which holds the user's teams in players along
 * with the sport rules. Each team holds its id, its captain and vice-captain, its number, its
 * points, the selected flag and its players as PlayersGetSet. Parcelling recurses through data and
 * players with this class's CREATOR, and through teamplayers with PlayersGetSet's CREATOR, so
 * writeToParcel must keep the order the constructor reads.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One class serves as the response envelope (success, message, data), as the data object (the
 * user's teams in players, and the sport rules) and as each team. selected is true when the team
 * has already joined the asked contest.
 */
public class TeamsGetSet implements Parcelable {
    boolean success;
    String message;
    /**
     * A single object rather than a list, unlike the other responses here; writeParcelable marks a
     * null value and readParcelable returns null for it.
     */
    TeamsGetSet data;
    ArrayList<TeamsGetSet> players;
    SportsData sport_category;
    /**
     * These are Strings here, while PlayersGetSet keeps its captain and vicecaptain as booleans,
     * so the same names mean different things in the two classes.
     */
    String teamid, captain, vicecaptain;
    int teamnumber;
    double points;
    /**
     * Set only from a Parcel or through setSelected; nothing in this class computes it.
     */
    boolean selected;
    ArrayList<PlayersGetSet> teamplayers;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected TeamsGetSet(Parcel in) {
        // This is the only declared constructor, so there is no no-argument one; outside this
        // package and its subclasses, instances come through CREATOR.
        success = in.readByte() != 0;
        message = in.readString();
        // Uses this class's loader because data is itself a TeamsGetSet, whose class name
        // writeParcelable recorded.
        data = in.readParcelable(TeamsGetSet.class.getClassLoader());
        players = in.createTypedArrayList(TeamsGetSet.CREATOR);
        sport_category = in.readParcelable(SportsData.class.getClassLoader());
        teamid = in.readString();
        captain = in.readString();
        vicecaptain = in.readString();
        teamnumber = in.readInt();
        points = in.readDouble();
        selected = in.readByte() != 0;
        // Read last because it is written last, and through PlayersGetSet.CREATOR, so each player
        // is rebuilt by that class's own field order.
        teamplayers = in.createTypedArrayList(PlayersGetSet.CREATOR);
    }

    public static final Creator<TeamsGetSet> CREATOR = new Creator<TeamsGetSet>() {
        @Override
        public TeamsGetSet createFromParcel(Parcel in) {
            return new TeamsGetSet(in);
        }

        @Override
        public TeamsGetSet[] newArray(int size) {
            return new TeamsGetSet[size];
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

    public TeamsGetSet getData() {
        return data;
    }

    public void setData(TeamsGetSet data) {
        this.data = data;
    }

    public ArrayList<TeamsGetSet> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<TeamsGetSet> players) {
        this.players = players;
    }

    public SportsData getSport_category() {
        return sport_category;
    }

    public void setSport_category(SportsData sport_category) {
        this.sport_category = sport_category;
    }

    public String getTeamid() {
        return teamid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public String getCaptain() {
        return captain;
    }

    public void setCaptain(String captain) {
        this.captain = captain;
    }

    public String getVicecaptain() {
        return vicecaptain;
    }

    public void setVicecaptain(String vicecaptain) {
        this.vicecaptain = vicecaptain;
    }

    public int getTeamnumber() {
        return teamnumber;
    }

    public void setTeamnumber(int teamnumber) {
        this.teamnumber = teamnumber;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<PlayersGetSet> getTeamplayers() {
        return teamplayers;
    }

    public void setTeamplayers(ArrayList<PlayersGetSet> teamplayers) {
        this.teamplayers = teamplayers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        // Passes flags down so the nested object is written with the same write flags as its
        // parent.
        dest.writeParcelable(data, flags);
        dest.writeTypedList(players);
        dest.writeParcelable(sport_category, flags);
        dest.writeString(teamid);
        dest.writeString(captain);
        dest.writeString(vicecaptain);
        dest.writeInt(teamnumber);
        dest.writeDouble(points);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeTypedList(teamplayers);
    }
}
