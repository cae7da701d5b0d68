package com.elnoren.study.account;

/**
 * Called once a login that a caller waits for has completed.
 */
public interface DismissCallback {

    void onDismiss();
}
