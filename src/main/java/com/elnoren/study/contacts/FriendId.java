package com.elnoren.study.contacts;

import java.io.Serializable;

/**
 * One member of a friend group as the server lists it: the member's uid.
 */
public class FriendId implements Serializable {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
