package com.gartetor.scholarship;

/**
 * The signed-in user's name for book pages; the same one {@link UserSession} holds.
 */
public class UserInfoManager {

    private static final UserInfoManager INSTANCE = new UserInfoManager();

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public String getUserName() {
        return UserSession.getInstance().getUserName();
    }
}
