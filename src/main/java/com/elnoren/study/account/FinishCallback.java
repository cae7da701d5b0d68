package com.elnoren.study.account;

/**
 * Called once when the current account is about to change (see
 * AccountManager.addAccountListener).
 */
public interface FinishCallback {

    void onFinish();
}
