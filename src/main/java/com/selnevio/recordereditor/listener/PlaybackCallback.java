/*
 * Reports a player's events: play, load, progress in seconds for a file, completion with a
 * message, and pause.
 */
package com.selnevio.recordereditor.listener;

public interface PlaybackCallback {
    /**
     * 调用了具体播放容器的play方法，并成功
     */
    void onPlay();

    /**
     * 调用了具体播放容器的reload方法
     */
    void onLoad(String fileUrl);
    void onProgress(String fileUrl, int second);
    void onComplete(String fileUrl, String message);

    /**
     * 调用了具体播放容器的pause方法
     */
    void onPause();
}
