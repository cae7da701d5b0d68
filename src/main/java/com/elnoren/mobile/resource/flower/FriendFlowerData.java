package com.elnoren.mobile.resource.flower;

/**
 * A friend's flower as the friend-flower list returns it: the friend's uid and puid and the
 * counters the petals are drawn from.
 */
public class FriendFlowerData {

    private String uid;
    private String puid;
    private UserFlowerData count;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public UserFlowerData getCount() {
        return count;
    }

    public void setCount(UserFlowerData count) {
        this.count = count;
    }
}
