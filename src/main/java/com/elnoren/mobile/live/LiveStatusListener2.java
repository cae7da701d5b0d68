package com.elnoren.mobile.live;

/**
 * Reports a play URL together with its pause status.
 */
public interface LiveStatusListener2 {
    void onResult(String livePlayUrl, int pauseStatus);
}
