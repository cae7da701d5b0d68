package com.elnoren.mobile.live;

/**
 * The replay names the panel's report, rate and close as onReportClick, onSpeedChanged and
 * onPopupDismissed; each is empty until overridden.
 */
class PlaybackSpeedListener implements LiveMoreListener {

    @Override
    public void show() {
        onReportClick();
    }

    @Override
    public void setVolume(float volume) {
        onSpeedChanged(volume);
    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void hide() {
        onPopupDismissed();
    }

    public void onReportClick() {

    }

    public void onSpeedChanged(float speed) {

    }

    public void onPopupDismissed() {

    }
}
