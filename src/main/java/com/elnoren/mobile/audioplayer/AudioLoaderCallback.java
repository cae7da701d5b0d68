package com.elnoren.mobile.audioplayer;

/**
 * loadAudio does nothing by default; subclasses override it to load audio.
 */
public abstract class AudioLoaderCallback {
    public void loadAudio(long id, int pid, AudioLoadListener callback) {
        // 空实现
    }
}
