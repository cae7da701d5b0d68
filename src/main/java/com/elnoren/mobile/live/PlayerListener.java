/*
 * Events that LivePlayerManager and the replay player raise; implementers must supply onError,
 * onBufferingStart, onBufferingEnd and onPrepared, while the others default to nothing or forward.
 */
package com.elnoren.mobile.live;

import com.ksyun.media.player.IMediaPlayer;

/**
 * 播放器事件监听
 */
public interface PlayerListener {

    default void onPlaybackCompleted() {
    }

    void onError(int code, int extra);

    default void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    }

    void onBufferingStart();

    void onBufferingEnd();

    default void onReloading() {
    }

    default void onReloadSucceeded() {
    }

    void onPrepared();

    /*
     * The replay player (LivePlayer2) raises these names; by default each passes on to the
     * names above.
     */
    default void onCompletion() {
        onPlaybackCompleted();
    }

    /**
     * Forwards two steps, through onReloadRequested to onReloading, so overriding either of those
     * also changes this.
     */
    default void onSuggestReload() {
        onReloadRequested();
    }

    default void onReloadRequested() {
        onReloading();
    }

    default void onReloaded() {
        onReloadSucceeded();
    }

    default void onRenderingStart() {
    }
}
