package com.elnoren.mobile.chat.bean;

/**
 * A person named in a chat tip (who joined, left or was added): uid and name.
 */
public class BaseUser {
    private String uid;
    private String name;

    public BaseUser() {
    }

    public BaseUser(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
