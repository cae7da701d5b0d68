package com.elnoren.mobile.live;

import com.ksyun.media.player.IMediaPlayer;

/**
 * 播放器事件监听
 */
public interface PlayerListener {

    void onPlaybackCompleted();

    /**
     * Receives the player's raw error code and extra value unchanged.
     */
    void onError(int code, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);

    void onBufferingStart();

    void onBufferingEnd();

    void onReloading();

    void onReloadSucceeded();

    void onPrepared();
}
