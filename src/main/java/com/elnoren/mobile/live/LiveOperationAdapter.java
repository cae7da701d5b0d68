/*
 * Gives every LiveOperationListener event a default body, so subclasses override only what they
 * need. Most events forward to other events of the same interface, sometimes in chains
 * (onDoubleTapped to onFullscreen to onFullScreen), and every chain ends in an empty method.
 * Overriding a middle link cuts off the defaults after it. For example, a subclass that overrides
 * onTap without calling super stops onScreenClick from firing.
 */
package com.elnoren.mobile.live;

/**
 * LiveOperationListener with every event optional. The control views and the operation layouts
 * raise events under their own names (a tap, a scroll, a button); by default each passes on to the
 * names the layouts and the hosts (LivePlayer, LiveReplay) take, so each listener overrides only
 * the events it handles.
 */
public abstract class LiveOperationAdapter implements LiveOperationListener {
    @Override
    public void onSingleTapped() {
        // One single tap fires both routes: onTap reaches onScreenClick and onTapped reaches
        // onPlayerAreaClick, so a listener handling both sees the tap twice.
        onTap();
        onTapped();
    }

    @Override
    public void onDoubleTapped() {
        onFullscreen();
    }

    @Override
    public void onSeek(float value) {
        onSeekDragged(value);
    }

    @Override
    public void onBrightnessScroll(float value) {
        // One brightness scroll feeds two chains with the same value: onBrightnessChanged, and
        // onBrightnessChange through onSeekStepped.
        onBrightnessChanged(value);
        onSeekStepped(value);
    }

    @Override
    public void onVolumeScroll(float value) {
        // As with brightness, a volume scroll reaches onVolumeChanged, and onVolumeChange through
        // onSeekAdjusted.
        onVolumeChanged(value);
        onSeekAdjusted(value);
    }

    @Override
    public void onScrollEnded() {
        // The end of a scroll reaches onGestureEnd and then onGestureFinished, in that order.
        onDragEnded();
    }

    @Override
    public void onTap() {
        onScreenClick();
    }

    @Override
    public void onTapped() {
        onPlayerAreaClick();
    }

    @Override
    public void onFullscreen() {
        onFullScreen();
    }

    /**
     * No event here forwards into onDragStarted, and it forwards nowhere.
     */
    @Override
    public void onDragStarted() {
    }

    @Override
    public void onDragEnded() {
        onGestureEnd();
        onGestureFinished();
    }

    @Override
    public void onSeekDragged(float value) {
        onProgressChange(value);
    }

    @Override
    public void onSeekStepped(float value) {
        onBrightnessChange(value);
    }

    @Override
    public void onSeekAdjusted(float value) {
        onVolumeChange(value);
    }

    @Override
    public void onBackClick() {
        onBack();
    }

    @Override
    public void onForwardClick() {
        onForward();
    }

    /**
     * The screenshot names cross: onScreenShotClick ends in onScreenShotShare, while onScreenShot
     * ends in onScreenshotForwardClick.
     */
    @Override
    public void onScreenShotClick() {
        onScreenShotShare();
    }

    @Override
    public void onScreenShot() {
        onScreenshotForwardClick();
    }

    /**
     * Likewise, onRightClick ends in onMore and onRight ends in onMoreClick.
     */
    @Override
    public void onRightClick() {
        onMore();
    }

    @Override
    public void onRight() {
        onMoreClick();
    }

    @Override
    public void onZoom() {
        // A zoom ends in onFullScreen through onZoomClick, the same end a double tap reaches
        // through onFullscreen.
        onZoomClick();
    }

    @Override
    public void onZoomClick() {
        onFullScreen();
    }

    @Override
    public void onWriteNoteClick() {
        // onWriteNoteClick, onNote and onEdit all converge on onEditClick.
        onEditClick();
    }

    @Override
    public void onNote() {
        onEditClick();
    }

    @Override
    public void onEdit() {
        onEditClick();
    }

    @Override
    public void onReward() {
        onRewardButtonClick();
    }

    @Override
    public void onRewardCount() {
        onRewardCountClick();
    }

    @Override
    public void onPraise() {
        onPraiseButtonClick();
    }

    @Override
    public void onPlay() {
        onPlayClick();
    }

    /**
     * From here on the methods are the empty ends of the chains.
     */
    @Override
    public void onBack() {
    }

    /**
     * No event here forwards into onShare, onShareClick or onReplayClick; they fire only when the
     * controls call them directly.
     */
    @Override
    public void onShare() {
    }

    @Override
    public void onMore() {
    }

    @Override
    public void onFullScreen() {
    }

    @Override
    public void onScreenShotShare() {
    }

    @Override
    public void onForward() {
    }

    @Override
    public void onRewardCountClick() {
    }

    @Override
    public void onScreenClick() {
    }

    @Override
    public void onBrightnessChanged(float value) {
    }

    @Override
    public void onVolumeChanged(float value) {
    }

    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onShareClick() {
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onScreenshotForwardClick() {
    }

    @Override
    public void onRewardButtonClick() {
    }

    @Override
    public void onEditClick() {
    }

    @Override
    public void onPraiseButtonClick() {
    }

    @Override
    public void onPlayClick() {
    }

    @Override
    public void onReplayClick() {
    }

    @Override
    public void onPlayerAreaClick() {
    }

    @Override
    public void onGestureFinished() {
    }

    @Override
    public void onBrightnessChange(float value) {
    }

    @Override
    public void onVolumeChange(float value) {
    }

    @Override
    public void onProgressChange(float value) {
    }
}
