package com.elnoren.mobile.live;

/**
 * Every method is empty, so calls have no effect.
 */
class PlaybackSpeedListener implements LiveMoreListener {

    @Override
    public void show() {

    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void hide() {

    }
}
