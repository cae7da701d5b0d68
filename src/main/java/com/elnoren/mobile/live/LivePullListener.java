/*
 * Callbacks that a live or replay view raises to its host about its float window, subtitle,
 * control-centre switches and closing. The four abstract methods must be implemented. The
 * defaulted ones are empty, so a host overrides only the replay events it uses.
 */
package com.elnoren.mobile.live;

public interface LivePullListener {
    void onFloatWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int x, int y);
    void onSubTitleChanged(LiveParams liveParams, String subTitle);
    //设置直播控制中心控件是否可用
    void onFloatControlsChanged(boolean audioControlEnable, boolean videoControlEnable,boolean speakerControlEnable, boolean closeLiveEnable);
    void onLiveClosed(LiveParams liveParams);

    // Events of the replay view (LiveReplay); the live player does not raise them.
    default void requestOrientation(boolean top, boolean bottom, boolean unlock, boolean close) {
    }

    default void onWindowStyleChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height) {
    }

    default void onShowFloatWindow(LiveParams liveParams, String source) {
    }

    default void onRestart(LiveParams liveParams) {
    }
}
