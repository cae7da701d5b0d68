package com.elnoren.mobile.fanya;

/**
 * One right of a course assistant in the authority settings (its key, its title, and status 1
 * for granted).
 */
public class AuthoritySetting {

    private String key;
    private String title;
    private int status;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
