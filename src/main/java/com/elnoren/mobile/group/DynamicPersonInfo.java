package com.elnoren.mobile.group;

/**
 * The person a recommended feed item points to.
 */
public class DynamicPersonInfo {
    private int puid;

    public DynamicPersonInfo() {
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }
}
