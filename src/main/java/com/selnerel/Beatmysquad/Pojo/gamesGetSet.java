package com.selnerel.Beatmysquad.Pojo;

/**
 * A game (sport) tab from getapp. status is the game's status as the server sends it.
 */
public class gamesGetSet {
    int gameid, status;
    String name, image;

    public gamesGetSet() {
    }

    public int getGameid() {
        return gameid;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
