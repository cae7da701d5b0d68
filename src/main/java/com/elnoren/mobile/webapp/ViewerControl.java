/*
 * Declares the calls a viewer offers to the page it shows. They cover the title and toolbar,
 * full-screen and visibility switches, swipe-back, screen-cast configuration and audio-playing
 * state. Several switches take int codes rather than booleans, for example setFullScreenEnable and
 * setClientToolType.
 */
package com.elnoren.mobile.webapp;

/**
 * 存放查看器和页面之间的连接方法
 */
public interface ViewerControl {

    // 自身的置顶
    void setFrontPage(boolean isFrontPage);

    boolean shouldFullScreen();

    boolean isScrollHidden();

    void setTitle(String title);

    void setTitleArrow(int topTitleArrowStyle);

    void setTitleBarVisible(boolean visible);

    void setFullScreenEnable(int fullscreenEnable);

    void onScreenCastConfig(String configData);

    boolean isAdded();

    void setOperationHidden(boolean hidden);

    void setClientToolType(int type);

    void setTitleTextVisible(boolean visible);

    boolean isFullScreen();

    void setToolbarTitle(String title);

    void setToolbarType(int toolbarType);

    void setSwipeBackDisabled(boolean disabled);

    void setTitleVisible(boolean visible);

    void updateScreenCastControl(String data);

    void setAudioPlaying(boolean playing);
}
