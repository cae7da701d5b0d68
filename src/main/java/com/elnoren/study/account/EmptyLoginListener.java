package com.elnoren.study.account;

/**
 * A login listener that ignores every step, for callers that override only the ones they need.
 */
public class EmptyLoginListener implements LoginListener {
    @Override
    public void onLoginProgress(String loginName) {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(String message) {

    }
}
