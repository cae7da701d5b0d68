/*
 * Starts either pushing or playing a live in one child view, chosen by isSelfLive, and routes
 * onResume, onPause, onDestroy and onBack to whichever child was started. The started and
 * streaming flags are set by start or startStreamer. One of those must run before any lifecycle
 * call, which otherwise throws LiveException. Children are created lazily and added to this layout
 * once. Window callbacks are dropped when no listener has been set with setOnLiveCallback.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;

/**
 * Hosts either a LiveStreamerView, when the current account owns the live, or a LivePlayer, and
 * forwards their callbacks to one LiveViewListener.
 */
public class LiveController extends RelativeLayout implements LivePullListener, LiveWindowListener {

    private LiveStreamerView streamer;
    private LivePlayer player;
    private LiveViewListener liveCallback;

    /**
     * True when the active child is the streamer; every lifecycle method uses it to pick the
     * streamer or the player.
     */
    private boolean streaming;
    /**
     * Set by either start method and never cleared here; each lifecycle method checks it first.
     */
    private boolean started;

    public LiveController(Context context) {
        super(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the streamer only on first use, so repeated starts reuse the same view instead of
     * adding a second one.
     */
    private void ensureStreamer() {
        if (this.streamer == null) {
            this.streamer = new LiveStreamerView(getContext());
            this.streamer.setOnPushListener(this);
            this.addView(this.streamer);
        }
    }

    private void ensurePlayer() {
        if (this.player == null) {
            this.player = new LivePlayer(getContext());
            this.player.setOnPullListener(this);
            this.addView(this.player);
        }
    }

    /**
     * 开始推流或播放
     *
     * @param params       参数对象
     * @param initWndStyle 初始的窗口样式
     * @throws LiveException 只有在参数为空时才会抛出异常
     */
    public void start(LiveParams params, String initWndStyle, boolean blurBg) throws LiveException {
        if (params == null) {
            throw new LiveException("liveParams instance is null");
        }
        this.started = true;
        // Decided on each call: if start runs again for a live owned by another account, streaming
        // flips and later lifecycle calls go to the player.
        this.streaming = isSelfLive(params);
        if (this.streaming) {
            ensureStreamer();
            this.streamer.start(params, initWndStyle, blurBg);
        } else {
            ensurePlayer();
            this.player.play(params, initWndStyle);
        }
    }

    /**
     * 开始推流
     */
    public void startStreamer(String streamUrl, String streamId, String streamToken) {
        // Skips the ownership check and always uses the streamer, taking the push address, id and
        // token directly.
        this.started = true;
        this.streaming = true;
        ensureStreamer();
        this.streamer.startStream(streamUrl, streamId, streamToken);
    }

    /**
     * 恢复推流或播放状态
     */
    public void onResume() throws LiveException {
        if (!this.started) {
            throw new LiveException("onStart() must be invoked before onResume()");
        }
        if (this.streaming) {
            this.streamer.onResume();
        } else {
            this.player.onResume();
        }
    }

    /**
     * 暂停推流或播放
     */
    public void onPause() throws LiveException {
        if (!this.started) {
            throw new LiveException("onStart() must be invoked before onPause()");
        }
        if (this.streaming) {
            this.streamer.onPause();
        } else {
            this.player.onPause();
        }
    }

    /**
     * 结束推流或播放
     */
    public void onDestroy() throws LiveException {
        if (!this.started) {
            throw new LiveException("onStart() must be invoked before onDestroy()");
        }
        if (this.streaming) {
            this.streamer.onDestroy();
            // Dropping the reference lets a later start create a fresh child through
            // ensureStreamer or ensurePlayer.
            this.streamer = null;
        } else {
            this.player.onDestroy();
            this.player = null;
        }
    }

    public boolean onBack() throws LiveException {
        if (!this.started) {
            throw new LiveException("onStart() must be invoked before onBack()");
        }
        if (this.streaming) {
            // Returns the child's answer, which tells the caller whether the back press was
            // handled.
            return this.streamer.onBackPressed();
        } else {
            return this.player.onBackPressed();
        }
    }

    @Override
    public void onLiveShown(LiveParams liveParams) {
        if (this.liveCallback != null) {
            this.liveCallback.onLiveShown(liveParams);
        }
    }

    @Override
    public void onLiveMinimized(LiveParams liveParams) {
        if (this.liveCallback != null) {
            this.liveCallback.onLiveMinimized(liveParams);
        }
    }

    @Override
    public void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int leftTimes, int rightTimes) {
        if (this.liveCallback != null) {
            this.liveCallback.onWindowChanged(liveParams, windowStyle, leftTimes, rightTimes);
        }
    }

    @Override
    public void onTitleChanged(LiveParams liveParams, String title) {
        if (this.liveCallback != null) {
            this.liveCallback.onTitleChanged(liveParams, title);
        }
    }

    @Override
    public void onLiveClosed(LiveParams liveParams) {
        if (this.liveCallback != null) {
            this.liveCallback.onLiveClosed(liveParams);
        }
    }

    @Override
    public void onFloatWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int leftTimes, int rightTimes) {
        if (this.liveCallback != null) {
            this.liveCallback.onFloatWindowChanged(liveParams, windowStyle, leftTimes, rightTimes);
        }
    }

    @Override
    public void onSubTitleChanged(LiveParams liveParams, String title) {
        // The subtitle is reported through the listener's onTitleChanged, the same method the main
        // title uses.
        if (this.liveCallback != null) {
            this.liveCallback.onTitleChanged(liveParams, title);
        }
    }

    @Override
    public void onControlsChanged(boolean top, boolean bottom, boolean left, boolean right) {
        if (this.liveCallback != null) {
            this.liveCallback.onControlsChanged(top, bottom, left, right);
        }
    }

    @Override
    public void onFloatControlsChanged(boolean top, boolean bottom, boolean left, boolean right) {
        // Float control visibility is reported through onControlsChanged, like the main controls.
        if (this.liveCallback != null) {
            this.liveCallback.onControlsChanged(top, bottom, left, right);
        }
    }

    public void setOnLiveCallback(LiveViewListener liveCallback) {
        this.liveCallback = liveCallback;
    }

    public boolean isSelfLive(LiveParams liveParams) {
        // The live's puid is turned into a string with "" + and compared with the current
        // account's puid. For example, a puid of 123 becomes "123", matches an account puid "123",
        // and the caller streams.
        return StringUtils.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    public LiveStreamerView getLiveStreamer() {
        return this.streamer;
    }

    public LivePlayer getLivePlayer() {
        return this.player;
    }
}
