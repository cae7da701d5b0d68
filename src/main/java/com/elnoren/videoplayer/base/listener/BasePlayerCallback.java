package com.elnoren.videoplayer.base.listener;

/**
 * A PlayerCallback that ignores every report; a listener overrides the ones it needs.
 */
public class BasePlayerCallback implements PlayerCallback {

    @Override
    public void onPrepared() {
    }

    @Override
    public void onAutoCompletion() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }
}
