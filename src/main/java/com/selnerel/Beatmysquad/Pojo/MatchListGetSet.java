/*
 * Holds one match listing and doubles as the response envelope: success, message and data carry
 * the outcome, and data nests a list of the same type whose elements carry the match fields. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * hands both the framework and the nested list back to that constructor. A field added, removed or
 * reordered on only one side shifts every later read and corrupts the rebuilt object.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MatchListGetSet implements Parcelable {
    /**
     * Envelope flag, travelling through the parcel as a single byte.
     */
    boolean success;
    /**
     * Nested list of the same type, rebuilt through the same CREATOR; a null list is written as
     * length -1 and comes back as null, not as an empty list.
     */
    ArrayList<MatchListGetSet> data;
    String message;
    /**
     * Every one of these is kept as text, including amounts and the start time; nothing here
     * parses or checks them, and a null value survives a parcel round trip as null.
     */
    String id,name,format,series,seriesname,team1name,team2name,team1fullname,
            team2fullname,matchkey,tosswinner_team,toss_decision,fantasy_type,
            winnerstatus,playing11_status,team1color,team2color,team1logo,team2logo,time_start,
            launch_status,joinedmatchstatus,maximum_winning_amount;
    /**
     * Counts default to 0 when the source leaves them unset, so 0 cannot tell "none" apart from
     * "missing".
     */
    int createteamnumber,totalTeams,totalcontest,max_users,total_joined;
    boolean matchopenstatus;

    /**
     * Rebuilds an instance from a parcel; the read order must stay identical to writeToParcel.
     */
    protected MatchListGetSet(Parcel in) {
        // Any non-zero byte means true; writeToParcel only ever writes 1 or 0.
        success = in.readByte() != 0;
        // Recurses: each list element is read by this same constructor, so an element with its own
        // data list nests one level deeper.
        data = in.createTypedArrayList(MatchListGetSet.CREATOR);
        message = in.readString();
        id = in.readString();
        name = in.readString();
        format = in.readString();
        series = in.readString();
        seriesname = in.readString();
        team1name = in.readString();
        team2name = in.readString();
        team1fullname = in.readString();
        team2fullname = in.readString();
        matchkey = in.readString();
        tosswinner_team = in.readString();
        toss_decision = in.readString();
        fantasy_type = in.readString();
        winnerstatus = in.readString();
        playing11_status = in.readString();
        team1color = in.readString();
        team2color = in.readString();
        team1logo = in.readString();
        team2logo = in.readString();
        time_start = in.readString();
        launch_status = in.readString();
        // joinedmatchstatus comes before maximum_winning_amount here and in writeToParcel,
        // although the getters list them the other way round; only the parcel order counts.
        joinedmatchstatus = in.readString();
        maximum_winning_amount = in.readString();
        createteamnumber = in.readInt();
        totalTeams = in.readInt();
        totalcontest = in.readInt();
        max_users = in.readInt();
        total_joined = in.readInt();
        // Read last because it was written last.
        matchopenstatus = in.readByte() != 0;
    }

    /**
     * Used by the Android framework to unparcel this type and by the constructor for the nested
     * data list.
     */
    public static final Creator<MatchListGetSet> CREATOR = new Creator<MatchListGetSet>() {
        @Override
        public MatchListGetSet createFromParcel(Parcel in) {
            return new MatchListGetSet(in);
        }

        @Override
        public MatchListGetSet[] newArray(int size) {
            // The array comes back filled with nulls; the framework fills the slots.
            return new MatchListGetSet[size];
        }
    };

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this object and in any
     * later parcel.
     */
    public ArrayList<MatchListGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<MatchListGetSet> data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSeriesname() {
        return seriesname;
    }

    public void setSeriesname(String seriesname) {
        this.seriesname = seriesname;
    }

    public String getTeam1name() {
        return team1name;
    }

    public void setTeam1name(String team1name) {
        this.team1name = team1name;
    }

    public String getTeam2name() {
        return team2name;
    }

    public void setTeam2name(String team2name) {
        this.team2name = team2name;
    }

    public String getTeam1fullname() {
        return team1fullname;
    }

    public void setTeam1fullname(String team1fullname) {
        this.team1fullname = team1fullname;
    }

    public String getTeam2fullname() {
        return team2fullname;
    }

    public void setTeam2fullname(String team2fullname) {
        this.team2fullname = team2fullname;
    }

    public String getMatchkey() {
        return matchkey;
    }

    public void setMatchkey(String matchkey) {
        this.matchkey = matchkey;
    }

    public String getTosswinner_team() {
        return tosswinner_team;
    }

    public void setTosswinner_team(String tosswinner_team) {
        this.tosswinner_team = tosswinner_team;
    }

    public String getToss_decision() {
        return toss_decision;
    }

    public void setToss_decision(String toss_decision) {
        this.toss_decision = toss_decision;
    }

    public String getFantasy_type() {
        return fantasy_type;
    }

    public void setFantasy_type(String fantasy_type) {
        this.fantasy_type = fantasy_type;
    }

    public String getWinnerstatus() {
        return winnerstatus;
    }

    public void setWinnerstatus(String winnerstatus) {
        this.winnerstatus = winnerstatus;
    }

    public String getPlaying11_status() {
        return playing11_status;
    }

    public void setPlaying11_status(String playing11_status) {
        this.playing11_status = playing11_status;
    }

    public String getTeam1color() {
        return team1color;
    }

    public void setTeam1color(String team1color) {
        this.team1color = team1color;
    }

    public String getTeam2color() {
        return team2color;
    }

    public void setTeam2color(String team2color) {
        this.team2color = team2color;
    }

    public String getTeam1logo() {
        return team1logo;
    }

    public void setTeam1logo(String team1logo) {
        this.team1logo = team1logo;
    }

    public String getTeam2logo() {
        return team2logo;
    }

    public void setTeam2logo(String team2logo) {
        this.team2logo = team2logo;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getLaunch_status() {
        return launch_status;
    }

    public void setLaunch_status(String launch_status) {
        this.launch_status = launch_status;
    }

    public String getMaximum_winning_amount() {
        return maximum_winning_amount;
    }

    public void setMaximum_winning_amount(String maximum_winning_amount) {
        this.maximum_winning_amount = maximum_winning_amount;
    }

    public int getCreateteamnumber() {
        return createteamnumber;
    }

    public void setCreateteamnumber(int createteamnumber) {
        this.createteamnumber = createteamnumber;
    }

    public int getTotalTeams() {
        return totalTeams;
    }

    public void setTotalTeams(int totalTeams) {
        this.totalTeams = totalTeams;
    }

    public int getTotalcontest() {
        return totalcontest;
    }

    public void setTotalcontest(int totalcontest) {
        this.totalcontest = totalcontest;
    }

    public int getMax_users() {
        return max_users;
    }

    public void setMax_users(int max_users) {
        this.max_users = max_users;
    }

    public int getTotal_joined() {
        return total_joined;
    }

    public void setTotal_joined(int total_joined) {
        this.total_joined = total_joined;
    }

    public boolean isMatchopenstatus() {
        return matchopenstatus;
    }

    public void setMatchopenstatus(boolean matchopenstatus) {
        this.matchopenstatus = matchopenstatus;
    }

    public String getJoinedmatchstatus() {
        return joinedmatchstatus;
    }

    public void setJoinedmatchstatus(String joinedmatchstatus) {
        this.joinedmatchstatus = joinedmatchstatus;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // true becomes 1 and false 0, matching the non-zero test on read.
        dest.writeByte((byte) (success ? 1 : 0));
        // Calls writeToParcel on each element in turn, which is what lets the constructor recurse
        // on read.
        dest.writeTypedList(data);
        dest.writeString(message);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(format);
        dest.writeString(series);
        dest.writeString(seriesname);
        dest.writeString(team1name);
        dest.writeString(team2name);
        dest.writeString(team1fullname);
        dest.writeString(team2fullname);
        dest.writeString(matchkey);
        dest.writeString(tosswinner_team);
        dest.writeString(toss_decision);
        dest.writeString(fantasy_type);
        dest.writeString(winnerstatus);
        dest.writeString(playing11_status);
        dest.writeString(team1color);
        dest.writeString(team2color);
        dest.writeString(team1logo);
        dest.writeString(team2logo);
        dest.writeString(time_start);
        dest.writeString(launch_status);
        dest.writeString(joinedmatchstatus);
        dest.writeString(maximum_winning_amount);
        dest.writeInt(createteamnumber);
        dest.writeInt(totalTeams);
        dest.writeInt(totalcontest);
        dest.writeInt(max_users);
        dest.writeInt(total_joined);
        // Must stay the final write, mirroring the final read in the constructor.
        dest.writeByte((byte) (matchopenstatus ? 1 : 0));
    }
}
