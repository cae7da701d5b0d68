package com.elnoren.mobile.live;

/**
 * Actions behind the "more" panel: show, hide, volume and mute.
 */
interface LiveMoreListener {
    void show();

    /**
     * 设置播放音量
     */
    void setVolume(float volume);

    /**
     * 设置是否静音
     */
    void setMuted(boolean muted);

    void hide();

    /**
     * The panel's report button; the listener hears it as show.
     */
    default void onReport() {
        show();
    }

    /**
     * The panel's danmaku switch; the listener hears it as setMuted (true shows the danmaku).
     */
    default void onDanmakuToggled(boolean visible) {
        setMuted(visible);
    }

    /**
     * The panel's playback rate; the listener hears it as setVolume.
     */
    default void onSpeedSelected(float speed) {
        setVolume(speed);
    }

    /**
     * The panel's close button; the listener hears it as hide.
     */
    default void onClose() {
        hide();
    }
}
