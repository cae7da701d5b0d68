package com.elnoren.mobile.main.ui;

/**
 * The two actions of the home screen's "+" menu.
 */
public interface PopupActionListener {

    void onInvite();

    void onScan();
}
