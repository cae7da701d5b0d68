/*
 * Holds one reward entry that DataParser.parseList fills from the reward list response. It has
 * only getters, so callers cannot set its fields; they come from the parsed JSON.
 */
package com.elnoren.mobile.redpaper;

/**
 * One reward given: who gave it, how much and when.
 */
public class RedPaper {

    private String uid;
    private String puid;
    private String name;
    private String photo;
    private String money;
    private long insertTime;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMoney() {
        return money;
    }

    public long getInsertTime() {
        return insertTime;
    }
}
