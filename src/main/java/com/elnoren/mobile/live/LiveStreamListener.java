package com.elnoren.mobile.live;

/**
 * Events of the pusher (LiveStreamer). The streamer raises them under the engine's names
 * (success, initialized, device error, camera service died, other error); by default each is
 * passed on to the listener's names: pushing resumed, preview started, push error and push
 * interrupted.
 */
public interface LiveStreamListener {
    void onPushResumed();

    void onPreviewStarted();

    void onPushError(int code, String msg);

    void onPushInterrupted();

    default void onStreamSuccess() {
        onPushResumed();
    }

    default void onInitialized() {
        onPreviewStarted();
    }

    default void onDeviceError(int what, String error) {
        onPushError(what, error);
    }

    default void onCameraServerDied() {
        onPushInterrupted();
    }

    /**
     * An error without its own handling; shown as "[-1] 推流失败".
     */
    default void onStreamError() {
        onPushError(-1, null);
    }

    /**
     * The pusher asks for a new attempt after an interruption.
     */
    default void onPushRetry() {
    }
}
