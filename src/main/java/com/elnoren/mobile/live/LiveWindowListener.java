/*
 * Host callbacks for a live window's showing, title, window style, control switches and
 * minimizing.
 */
package com.elnoren.mobile.live;

public interface LiveWindowListener {
    void onLiveShown(LiveParams liveParams);

    void onTitleChanged(LiveParams liveParams, String title);

    void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height);

    void onControlsChanged(boolean audioEnabled, boolean videoEnabled, boolean speakerEnabled, boolean closeEnabled);

    void onLiveMinimized(LiveParams liveParams);
}
