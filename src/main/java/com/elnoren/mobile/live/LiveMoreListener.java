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
}
