/*
 * Declares the callbacks that live and replay control views raise for taps, gestures and buttons;
 * the methods taking a float carry a gesture or progress amount. None has a default body, so an
 * implementer must supply every one.
 */
package com.elnoren.mobile.live;

/**
 * Events of the live and replay control views and operation layouts.
 */
public interface LiveOperationListener {
    void onSingleTapped();

    void onDoubleTapped();

    void onSeek(float value);

    void onBrightnessScroll(float value);

    void onVolumeScroll(float value);

    void onScrollEnded();

    void onTap();

    void onTapped();

    void onFullscreen();

    void onDragStarted();

    void onDragEnded();

    void onSeekDragged(float value);

    void onSeekStepped(float value);

    void onSeekAdjusted(float value);

    void onBackClick();

    void onForwardClick();

    void onScreenShotClick();

    void onScreenShot();

    void onRightClick();

    void onRight();

    void onZoom();

    void onZoomClick();

    void onWriteNoteClick();

    void onNote();

    void onEdit();

    void onReward();

    void onRewardCount();

    void onPraise();

    void onPlay();

    void onBack();

    void onShare();

    void onMore();

    /**
     * onFullScreen is a separate method from onFullscreen despite the near-identical spelling; a
     * view calling one never reaches the other's body.
     */
    void onFullScreen();

    void onScreenShotShare();

    void onForward();

    void onRewardCountClick();

    void onScreenClick();

    void onBrightnessChanged(float value);

    void onVolumeChanged(float value);

    void onGestureEnd();

    void onShareClick();

    void onMoreClick();

    void onScreenshotForwardClick();

    void onRewardButtonClick();

    void onEditClick();

    void onPraiseButtonClick();

    void onPlayClick();

    void onReplayClick();

    void onPlayerAreaClick();

    void onGestureFinished();

    /**
     * onBrightnessChange, onBrightnessChanged and onBrightnessScroll are three distinct callbacks,
     * as are the volume ones; an implementer wanting one reaction must route all of them itself.
     */
    void onBrightnessChange(float value);

    void onVolumeChange(float value);

    void onProgressChange(float value);
}
