/*
 * Carries an offers reply and, through its data list of the same type, each offer; OffersAdapter
 * displays offers by title and description. Every field is a boolean, a String or an ArrayList of
 * this type, so serializing a list of offers needs no other class to be Serializable. Accessors
 * pass values through unchanged.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One class serves as the response envelope and as each offer. Serializable so a list of offers
 * can travel as an Intent extra.
 */
public class OffersGetSet implements Serializable {
    boolean success;
    String message;
    ArrayList<OffersGetSet> data;
    String id, title, description;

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

    public ArrayList<OffersGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<OffersGetSet> data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
