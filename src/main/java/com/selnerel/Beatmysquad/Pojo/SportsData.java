/*
 * Describes one sport's team rules: its id, name, category, the player and credit caps, a per-team
 * minimum, and a list of PlayerPosition limits. It is Parcelable, with the constructor reading in
 * exactly the order writeToParcel writes. The position list is written with writeTypedList and
 * rebuilt through PlayerPosition.CREATOR, so each position round-trips as well.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SportsData implements Parcelable {
    /**
     * The field declaration order differs from the parcel order; only the order in the constructor
     * and writeToParcel must match.
     */
    int  id, max_players, max_credits, min_players_per_team;
    String  name,category;
    ArrayList<PlayerPosition> player_positions;

    /**
     * The only constructor, and protected, so code outside the package and its subclasses gets
     * instances through CREATOR.
     */
    protected SportsData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        category = in.readString();
        max_players = in.readInt();
        max_credits = in.readInt();
        min_players_per_team = in.readInt();
        // A null list arrives as null; an empty list arrives as an empty list.
        player_positions = in.createTypedArrayList(PlayerPosition.CREATOR);
    }

    public static final Creator<SportsData> CREATOR = new Creator<SportsData>() {
        @Override
        public SportsData createFromParcel(Parcel in) {
            return new SportsData(in);
        }

        @Override
        public SportsData[] newArray(int size) {
            return new SportsData[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getMax_players() {
        return max_players;
    }

    public void setMax_players(int max_players) {
        this.max_players = max_players;
    }

    public int getMax_credits() {
        return max_credits;
    }

    public void setMax_credits(int max_credits) {
        this.max_credits = max_credits;
    }

    public int getMin_players_per_team() {
        return min_players_per_team;
    }

    public void setMin_players_per_team(int min_players_per_team) {
        this.min_players_per_team = min_players_per_team;
    }

    /**
     * Returns the live list, so a caller's changes are seen by this object.
     */
    public ArrayList<PlayerPosition> getPlayer_positions() {
        return player_positions;
    }

    public void setPlayer_positions(ArrayList<PlayerPosition> player_positions) {
        this.player_positions = player_positions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeInt(max_players);
        dest.writeInt(max_credits);
        dest.writeInt(min_players_per_team);
        // Delegates each element to PlayerPosition.writeToParcel; it must stay last, matching the
        // read.
        dest.writeTypedList(player_positions);
    }
}
