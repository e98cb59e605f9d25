/*
 * Holds one prize tier: its starting rank, its prize and its winner count, all kept as strings.
 */
package com.selnerel.Beatmysquad.Pojo;

import java.io.Serializable;

/**
 * Uses Java serialization without a declared serialVersionUID, so the JVM derives one from the
 * class shape and changing its fields alters it.
 */
public class priceCardGetSet implements Serializable {
    String  start_position,price,winners;

    public String getStart_position() {
        return start_position;
    }

    public void setStart_position(String start_position) {
        this.start_position = start_position;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getWinners() {
        return winners;
    }

    public void setWinners(String winners) {
        this.winners = winners;
    }
}
