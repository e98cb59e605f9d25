/*
 * Models a series-list response with getters and setters only: the outer object carries success,
 * message and data, and each entry in data reuses the class for one series, with an int id and a
 * name. It is not Parcelable, and without a declared constructor every field starts false, null or
 * 0.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope and as each series.
 */
public class SeriesGetSet {
    boolean success;
    String message;
    ArrayList<SeriesGetSet> data;
    int id;
    String name;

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

    public ArrayList<SeriesGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<SeriesGetSet> data) {
        this.data = data;
    }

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
}
