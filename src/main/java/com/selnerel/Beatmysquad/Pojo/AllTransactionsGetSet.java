/*
 * Holds a transactions reply and, through its data list of the same type, each transaction, using
 * pass-through getters and setters. amount and created_at are both kept as strings, so any sum or
 * date comparison needs parsing by the caller. Unset fields keep Java defaults: success is false
 * and every reference is null.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.util.ArrayList;

/**
 * One class serves as the response envelope and as each transaction. created_at is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class AllTransactionsGetSet {
    boolean success;
    String message;
    ArrayList<AllTransactionsGetSet> data;
    /**
     * type and transaction_id are plain strings, and nothing here checks their format.
     */
    String type, transaction_id, created_at, amount;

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

    public ArrayList<AllTransactionsGetSet> getData() {
        return data;
    }

    public void setData(ArrayList<AllTransactionsGetSet> data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
