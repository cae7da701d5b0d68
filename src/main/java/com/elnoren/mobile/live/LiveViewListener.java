/*
 * Host callbacks for a live view's showing, window and float-window styles, title, control-centre
 * switches, minimizing and closing.
 */
package com.elnoren.mobile.live;

public interface LiveViewListener {
    void onLiveShown(LiveParams liveParams);

    void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height);

    void onTitleChanged(LiveParams liveParams, String title);

    void onControlsChanged(boolean audioControlEnable, boolean videoControlEnable, boolean speakerControlEnable, boolean closeLiveEnable);

    void onLiveMinimized(LiveParams liveParams);

    void onFloatWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height);

    void onLiveClosed(LiveParams liveParams);
}
