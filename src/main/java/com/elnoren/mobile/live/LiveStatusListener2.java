package com.elnoren.mobile.live;

/**
 * Reports a play URL together with its pause status.
 */
public interface LiveStatusListener2 {
    default void onResult(String livePlayUrl, int pauseStatus) {
        onStatusChanged(livePlayUrl, pauseStatus);
    }

    default void onStatusChanged(String streamName, int statusCode) {
    }

    /**
     * The pollers and the pusher report a stream's status under this name; by default it is
     * passed on to onResult.
     */
    default void onLiveStatus(String streamName, int status) {
        onResult(streamName, status);
    }

    default void onLiveStatusChanged(String streamName, int status) {
        onLiveStatus(streamName, status);
    }
}
