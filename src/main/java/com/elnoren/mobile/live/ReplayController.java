/*
 * Wraps a LiveReplay child, which every constructor creates and adds, and exposes start, pause,
 * resume and release calls on it. It registers itself as the replay's pull listener and forwards
 * the restart, float-window, window-style and control-visibility events to an optional
 * ReplayCallback. When no callback is set, those events are dropped. The other LivePullListener
 * methods have empty bodies.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ReplayController extends RelativeLayout implements LivePullListener {

    // The live player's pull events; LiveReplay does not raise them.
    @Override
    public void onFloatWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int x, int y) {
    }

    @Override
    public void onSubTitleChanged(LiveParams liveParams, String subTitle) {
    }

    @Override
    public void onFloatControlsChanged(boolean audioControlEnable, boolean videoControlEnable, boolean speakerControlEnable, boolean closeLiveEnable) {
    }

    @Override
    public void onLiveClosed(LiveParams liveParams) {
    }

    private LiveReplay replay;
    private ReplayCallback replayCallback;

    public ReplayController(Context context) {
        super(context);
        initReplay();
    }

    public ReplayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReplay();
    }

    public ReplayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReplay();
    }

    private void initReplay() {
        replay = new LiveReplay(getContext());
        replay.setOnPullListener(this);
        addView(replay);
    }

    /**
     * Throws LiveException before the replay is touched when the params are null.
     */
    public void startReplay(LiveParams liveParams, String from) throws LiveException {
        if (liveParams == null) {
            throw new LiveException("liveParams is null");
        }
        replay.startLive(liveParams, from);
    }

    public void pausePlayback() {
        replay.pause();
    }

    public void resumePlayback() {
        replay.play();
    }

    public void stopPlayback() {
        replay.release();
    }

    /**
     * Returns whatever the replay's handleBack returns.
     */
    public boolean isPlaying() {
        return replay.handleBack();
    }

    @Override
    public void onRestart(LiveParams liveParams) {
        if (replayCallback != null) {
            replayCallback.onRestart(liveParams);
        }
    }

    @Override
    public void onShowFloatWindow(LiveParams liveParams, String source) {
        if (replayCallback != null) {
            replayCallback.onShowFloatWindow(liveParams, source);
        }
    }

    @Override
    public void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int num1, int num2) {
        if (replayCallback != null) {
            // The style and both numbers are passed through unchanged.
            replayCallback.onWindowChanged(liveParams, style, num1, num2);
        }
    }

    @Override
    public void requestOrientation(boolean topVisible,
                                          boolean bottomVisible,
                                          boolean unlockVisible,
                                          boolean closeVisible) {

        if (replayCallback != null) {
            // Forwarded as onControlsChanged with the four flags in the same order.
            replayCallback.onControlsChanged(
                    topVisible,
                    bottomVisible,
                    unlockVisible,
                    closeVisible
            );
        }
    }

    public void setOnReplayCallback(ReplayCallback replayCallback) {
        this.replayCallback = replayCallback;
    }

    public LiveReplay getReplay() {
        return replay;
    }
}
