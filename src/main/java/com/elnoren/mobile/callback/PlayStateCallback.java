package com.elnoren.mobile.callback;

import com.elnoren.mobile.listener.PlayStateListener;

/**
 * Play-state listener for the attachment audio player that hands each state change to
 * onComplete, where the screen refreshes its attachment views.
 */
public abstract class PlayStateCallback implements PlayStateListener, TaskCallback {

    @Override
    public void onStateChanged() {
        onComplete();
    }
}
