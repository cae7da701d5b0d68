package com.gartetor.scholarship;

/**
 * The user name the reader and book pages act for; set when the user signs in.
 */
public class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    private volatile String userName;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
