package com.elnoren.mobile.resource;

/**
 * The follower count of one person (puid), as the public-count request returns it.
 */
public class SubscribePublicCnt {

    private String puid;
    private int cnt;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
