/*
 * Single-method callback notified when an action finishes, carrying no result.
 */
package com.elnoren.mobile.login.ui;

public interface ActionCallback {
    void onComplete();
}
