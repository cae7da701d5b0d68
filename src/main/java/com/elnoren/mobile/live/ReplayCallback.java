package com.elnoren.mobile.live;

/**
 * Replay callbacks for shown, window size, title and control states.
 */
public interface ReplayCallback {
    void onLiveShown(LiveParams liveParams);

    void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height);

    void onTitleChanged(LiveParams liveParams, String title);

    void onControlsChanged(boolean audioEnabled, boolean videoEnabled, boolean speakerEnabled, boolean closeEnabled);

    /**
     * The replay asks its host to start the stream again.
     */
    void onRestart(LiveParams liveParams);

    /**
     * The replay asks its host to go on in the float window.
     */
    void onShowFloatWindow(LiveParams liveParams, String source);
}
