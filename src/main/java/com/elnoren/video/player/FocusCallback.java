package com.elnoren.video.player;

/**
 * What AudioFocusHelper reports: audio focus gained (play on) or lost (pause).
 */
public interface FocusCallback {
    void onFocusGained();

    void onFocusLost();
}
