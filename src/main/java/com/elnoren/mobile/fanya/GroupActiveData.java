package com.elnoren.mobile.fanya;

/**
 * The "data" of a saved group activity or student answer: its status (2: the server asks to
 * confirm before saving anyway) and the message to show.
 */
public class GroupActiveData {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
