package com.elnoren.videoplayer.base.listener;

/**
 * The player's playback events for the screen that hosts it.
 */
public interface VideoAllCallBack {

    void onStartPrepared(String url, String title);

    void onPrepared(String url, String title);

    void onAutoComplete(String url, String title);

    void onPlayError(String url, String title);
}
