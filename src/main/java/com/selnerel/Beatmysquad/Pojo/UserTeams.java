/*
 * Records one user team's id together with its captain, vice-captain and three star picks, all
 * kept as strings. The parcel holds these six strings in a fixed order that the constructor and
 * writeToParcel must share. Nothing checks that the picks differ from one another.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTeams implements Parcelable {
    String _id,captain,vicecaptain,onestar,twostar,threestar;

    /**
     * The only constructor, and protected, so outside the package and its subclasses instances
     * come from CREATOR.
     */
    protected UserTeams(Parcel in) {
        _id = in.readString();
        captain = in.readString();
        vicecaptain = in.readString();
        onestar = in.readString();
        twostar = in.readString();
        threestar = in.readString();
    }

    public static final Creator<UserTeams> CREATOR = new Creator<UserTeams>() {
        @Override
        public UserTeams createFromParcel(Parcel in) {
            return new UserTeams(in);
        }

        @Override
        public UserTeams[] newArray(int size) {
            return new UserTeams[size];
        }
    };

    /**
     * Accessor named to match the underscore field.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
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

    public String getOnestar() {
        return onestar;
    }

    public void setOnestar(String onestar) {
        this.onestar = onestar;
    }

    public String getTwostar() {
        return twostar;
    }

    public void setTwostar(String twostar) {
        this.twostar = twostar;
    }

    public String getThreestar() {
        return threestar;
    }

    public void setThreestar(String threestar) {
        this.threestar = threestar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six strings in the same order as the constructor's reads; a null string comes back as
        // null.
        dest.writeString(_id);
        dest.writeString(captain);
        dest.writeString(vicecaptain);
        dest.writeString(onestar);
        dest.writeString(twostar);
        dest.writeString(threestar);
    }
}
