package com.elnoren.study.account;

/**
 * Told of login state changes: onSuccess after an account is applied, onFailure when a logout
 * begins and onCancel once it has finished (see AccountManager's notifyAuth* methods).
 */
public interface StatusCallback {

    void onSuccess();

    void onFailure();

    void onCancel();
}
