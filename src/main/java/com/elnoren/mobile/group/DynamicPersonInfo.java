/*
 * Plain data holder for two int ids, puid and uid, each 0 until set; it has no parcelling.
 */
package com.elnoren.mobile.group;

/**
 * The person a recommended feed item points to.
 */
public class DynamicPersonInfo {
    private int puid;
    private int uid;

    public DynamicPersonInfo() {
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
