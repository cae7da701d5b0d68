package com.elnoren.videoplayer.engine;

import android.view.Surface;

import com.elnoren.videoplayer.base.listener.PlayerCallback;

/**
 * One media player and the views listening to it: the one shown now ({@link #getListener()}) and the
 * one it was shown in before, e.g. the small view behind a full-screen copy ({@link #getLastListener()}).
 */
public interface EngineSession {

    PlayerCallback getListener();

    void setListener(PlayerCallback listener);

    PlayerCallback getLastListener();

    void setLastListener(PlayerCallback lastListener);

    void setDisplay(Surface surface);

    void releaseMediaPlayer();
}
