/*
 * Holds a notifications reply and, through its data list of the same type, each notification.
 * Getters and setters pass values through with no checks. Fields that are not filled keep Java
 * defaults: success is false and the strings and data are null, so a notification item has a null
 * data list unless one is set.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope and as each notification; message is the envelope's
 * message or the notification's text.
 */
public class AllNotificationsGetSet {
    boolean success;
    String message;
    ArrayList<AllNotificationsGetSet> data;
    String title, created_at;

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

    public ArrayList<AllNotificationsGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<AllNotificationsGetSet> data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
