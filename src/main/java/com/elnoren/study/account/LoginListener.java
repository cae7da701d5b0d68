package com.elnoren.study.account;

/**
 * Told of the course of one login a screen started (by code or by name and password).
 */
public interface LoginListener {

    /** The passport took the login of this name; the account itself is being loaded. */
    void onLoginProgress(String loginName);

    /** The account is loaded and saved: the user is logged in. */
    void onLoginSuccess();

    /** The login failed with this message to show. */
    void onLoginFailure(String message);
}
