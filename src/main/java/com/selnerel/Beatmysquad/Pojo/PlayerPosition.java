/*
 * Describes one player position: the least and most players of that position a team may field,
 * plus a short name, a full name and a code. The parcel holds the two limits first, then the three
 * strings, and the constructor and writeToParcel must keep that shared order. SportsData carries a
 * list of these.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerPosition implements Parcelable {
    /**
     * Nothing checks that min is at most max or that either is non-negative.
     */
    int min_players_per_team,max_players_per_team;

    protected PlayerPosition(Parcel in) {
        min_players_per_team = in.readInt();
        max_players_per_team = in.readInt();
        name = in.readString();
        fullname = in.readString();
        code = in.readString();
    }

    /**
     * Leaves both limits at 0 and all strings null until the setters run.
     */
    public PlayerPosition() {

    }

    public static final Creator<PlayerPosition> CREATOR = new Creator<PlayerPosition>() {
        @Override
        public PlayerPosition createFromParcel(Parcel in) {
            return new PlayerPosition(in);
        }

        @Override
        public PlayerPosition[] newArray(int size) {
            return new PlayerPosition[size];
        }
    };

    /**
     * Declared below CREATOR, yet the Parcel constructor can still assign them because field order
     * in the class body does not matter in Java.
     */
    String name,fullname,code;

    public int getMin_players_per_team() {
        return min_players_per_team;
    }

    public void setMin_players_per_team(int min_players_per_team) {
        this.min_players_per_team = min_players_per_team;
    }

    public int getMax_players_per_team() {
        return max_players_per_team;
    }

    public void setMax_players_per_team(int max_players_per_team) {
        this.max_players_per_team = max_players_per_team;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accessor name differs from the field: getFull_name and setFull_name work on fullname.
     */
    public String getFull_name() {
        return fullname;
    }

    public void setFull_name(String fullname) {
        this.fullname = fullname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Limits go first, then name, fullname and code, matching the constructor's reads.
        dest.writeInt(min_players_per_team);
        dest.writeInt(max_players_per_team);
        dest.writeString(name);
        dest.writeString(fullname);
        dest.writeString(code);
    }
}
