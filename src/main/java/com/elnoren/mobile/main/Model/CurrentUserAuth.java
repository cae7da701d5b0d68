package com.elnoren.mobile.main.Model;

/**
 * The current user's role as the account data gives it; role 1 is a super administrator, who may
 * manage other people's topics and dismiss groups.
 */
public class CurrentUserAuth {

    private final String puid;
    private final int role;

    public CurrentUserAuth(String puid, int role) {
        this.puid = puid;
        this.role = role;
    }

    public String getPuid() {
        return puid;
    }

    public int getRole() {
        return role;
    }
}
