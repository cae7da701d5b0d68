package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Wraps one LiveReplay view and forwards its pull events to a single ReplayCallback. Events are
 * dropped while no callback is set.
 */
public class ReplayController extends RelativeLayout implements LivePullListener {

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
     * Throws LiveException on null params, before the replay is touched.
     */
    public void startReplay(LiveParams liveParams, String from) throws LiveException {
        if (liveParams == null) {
            throw new LiveException("liveParams is null");
        }
        replay.startLive(liveParams, from);
    }

    /**
     * Each of these public controls delegates to exactly the LiveReplay method that is called
     * here.
     */
    public void pausePlayback() {
        replay.play();
    }

    public void resumePlayback() {
        replay.pause2();
    }

    public void stopPlayback() {
        replay.release();
    }

    public boolean isPlaying() {
        // Returns the result of handleBack on the replay.
        return replay.handleBack();
    }

    @Override
    public void onReplayReady(LiveParams liveParams) {
        if (replayCallback != null) {
            replayCallback.onReplayReady(liveParams);
        }
    }

    @Override
    public void onWindowStyleChange(LiveParams liveParams, WindowStyle style, int num1, int num2) {
        if (replayCallback != null) {
            replayCallback.onWindowStyleChange(liveParams, style, num1, num2);
        }
    }

    @Override
    public void onReplayError(LiveParams liveParams, String msg) {
        if (replayCallback != null) {
            replayCallback.onReplayError(liveParams, msg);
        }
    }

    @Override
    public void onControlVisibilityChange(boolean topVisible,
                                          boolean bottomVisible,
                                          boolean unlockVisible,
                                          boolean closeVisible) {

        if (replayCallback != null) {
            replayCallback.onControlVisibilityChange(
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
