package com.elnoren.mobile.audioplayer;

/**
 * download does nothing by default; subclasses override it to load audio.
 */
public abstract class AudioLoaderCallback {
    public void download(long id, int pid, AudioLoadListener callback) {
        // 空实现
    }
}
