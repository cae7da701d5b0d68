package com.elnoren.videoplayer.base.listener;

/**
 * What a player engine reports to the view that listens to it (all calls on the main thread).
 */
public interface PlayerCallback {

    void onPrepared();

    /** The media played to its end. */
    void onAutoCompletion();

    /** The engine stopped serving this listener (released, or handed to another view). */
    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();
}
