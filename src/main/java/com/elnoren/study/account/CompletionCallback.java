package com.elnoren.study.account;

/**
 * Called after the current account was updated and saved again (see
 * AccountManager.addLogoutListener and updateAccount).
 */
public interface CompletionCallback {

    void onComplete();
}
