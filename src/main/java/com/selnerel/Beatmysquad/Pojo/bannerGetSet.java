/*
 * Holds a banner's image and url strings and moves them through an Android Parcel. writeToParcel
 * writes image and then url, and the protected constructor reads them back in that same order, so
 * changing the order on only one side would swap the two values. The public no-argument
 * constructor leaves both fields null.
 */
package com.selnerel.Beatmysquad.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home banner: its image and the link opened on tap (may be empty).
 */
public class bannerGetSet implements Parcelable {
    String image, url;

    public bannerGetSet() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected bannerGetSet(Parcel in) {
        image = in.readString();
        url = in.readString();
    }

    public static final Creator<bannerGetSet> CREATOR = new Creator<bannerGetSet>() {
        @Override
        public bannerGetSet createFromParcel(Parcel in) {
            return new bannerGetSet(in);
        }

        @Override
        public bannerGetSet[] newArray(int size) {
            return new bannerGetSet[size];
        }
    };

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString keep a null value as null, so an empty or missing url
        // survives the round trip unchanged.
        dest.writeString(image);
        dest.writeString(url);
    }
}
