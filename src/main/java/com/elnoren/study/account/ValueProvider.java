package com.elnoren.study.account;

/**
 * Supplies a value AccountManager asks for at start-up: the version of the app whose account data
 * is stored (see AccountManager.clearOldCookies).
 */
public interface ValueProvider {

    String getValue();
}
