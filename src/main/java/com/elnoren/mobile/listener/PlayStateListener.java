package com.elnoren.mobile.listener;

/**
 * Hears that an attachment player started, paused or stopped playing.
 */
public interface PlayStateListener {

    void onStateChanged();
}
