/*
 * Shows a live stream in a draggable floating window and keeps it in step with the shared
 * LivePlayerManager singleton. Each constructor registers this view and three listeners with the
 * manager. start stores the LiveParams, requests the stream status and reports viewing. The status
 * callback then drives playback and the status panel, and polls again every 5 s until status 4
 * arrives. Player callbacks toggle the spinner, resize the window to the video's aspect ratio and
 * schedule a 3 s reconnect on error. Dragging moves the window inside the display; a tap
 * unregisters everything and relaunches the full live screen, while the close button stops
 * playback and removes the window.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

/**
 * 直播悬浮播放器
 */
public class LivePlayerFloatView extends RelativeLayout {
    /**
     * Status value for which the panel and playback are left as they are; the 5 s poll is still
     * re-armed below.
     */
    private static final int STATUS_IGNORED = 3856;

    /**
     * Largest window x and y that keep the whole view on the display, recomputed on every move in
     * updatePosition.
     */
    private float maxX = 0.0f;
    private float maxY = 0.0f;
    /**
     * Touch point inside the view at ACTION_DOWN; subtracting it from the raw pointer keeps the
     * same grab offset while dragging.
     */
    private float downX;
    private float downY;
    /**
     * Latest screen-space pointer position, stored on every touch event before the action switch.
     */
    private float rawX;
    private float rawY;
    /**
     * Screen-space position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap
     * from a drag.
     */
    private float downRawX;
    private float downRawY;

    private WindowManager windowManager;
    /**
     * Supplied through setParams; updatePosition and onVideoSizeChanged change these params and
     * push them back with updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;

    private View contentView;
    private TextureView playerView;
    private ProgressBar pullLoadingBar;
    /**
     * surface wraps surfaceTexture and is built once per texture; both are cleared when the
     * texture is destroyed.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private View statusPanel;
    private ProgressBar loadingBar;
    private TextView statusText;
    private Button operateButton;

    private Button closeButton;

    private LiveParams liveParams;
    private String shareTitle;

    private final PlayerListener playerListener = new PlayerEventListener();
    /**
     * Separate handlers let each group of delayed work be cancelled alone: reconnect and launch
     * tasks, status polling, and view reporting.
     */
    private final Handler delayHandler = new Handler();
    private final Handler statusHandler = new Handler();
    private final Handler idleHandler = new Handler();

    /**
     * Drives the panel and playback from polled stream status and re-arms the next poll.
     */
    private final LiveStatusListener2 statusCallback = new LiveStatusListener2() {
        @Override
        public void onLiveStatus(String streamName, int status) {
            if (ActivityUtils.isFinishing(getContext())) {
                return;
            }
            // A status for another stream, or one that arrives before start(), is dropped without
            // rescheduling the poll.
            if (liveParams == null || !StringUtils.isEqual(streamName, liveParams.getStreamName())) {
                return;
            }
            if (status != STATUS_IGNORED) {
                // When the account's puid matches the stream's puid, the UI and playback are left
                // untouched and only polling continues.
                if (isOwner(liveParams)) {
                    if (status != 4) {
                        statusHandler.removeCallbacksAndMessages(null);
                        statusHandler.postDelayed(statusTimeoutTask, 5000);
                    }
                    return;
                }
                if (status == 0) {
                    showStatus(false, "直播尚未开始", "关闭", closeClickListener);
                    stopPlayback();
                } else if (status == 1) {
                    // The manager's playing flag guards this, so repeated status-1 polls do not
                    // restart a stream that is already playing.
                    if (!LivePlayerManager.getInstance().isPlaying()) {
                        showLoading();
                        playStream();
                        hideStatusPanel();
                    }
                } else if (status == 3) {
                    showStatus(true, "主播中断了直播，请稍后...", "关闭", closeClickListener);
                    stopPlayback();
                } else if (status == 4) {
                    showStatus(false, "直播已结束", "关闭", closeClickListener);
                    stopPlayback();
                }
            }
            // Removing queued callbacks first keeps at most one poll pending; after status 4
            // polling stops until start is called again.
            if (status != 4) {
                statusHandler.removeCallbacksAndMessages(null);
                statusHandler.postDelayed(statusTimeoutTask, 5000);
            }
        }
    };

    /**
     * Fires 5 s after a status callback and requests the next status.
     */
    private final Runnable statusTimeoutTask = new Runnable() {
        @Override
        public void run() {
            subscribeStatus();
        }
    };
    /**
     * Invoked by the manager through addViewListener; each call replaces any pending report with a
     * new one 10 s later.
     */
    private final SimpleCallback idleCallback = new SimpleCallback() {
        @Override
        public void invoke() {
            idleHandler.removeCallbacksAndMessages(null);
            idleHandler.postDelayed(idleTimeoutTask, 10 * 1000);
        }
    };
    private final Runnable idleTimeoutTask = new Runnable() {
        @Override
        public void run() {
            subscribeChat();
        }
    };

    /**
     * Setting the seeking flag before dismiss makes dismiss release the player as well.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            LivePlayerManager.getInstance().setSeeking(true);
            dismiss();
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    public LivePlayerFloatView(Context context) {
        super(context);
        init();
    }

    public LivePlayerFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePlayerFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registering with the manager and setting LiveStateManager here means every constructor marks
     * the float window as shown in mode 1.
     */
    private void init() {
        // initViews runs first so the widgets exist before any manager callback can touch them.
        initViews();
        registerCallbacks();
        LiveStateManager.setLiveActive(true);
        LiveStateManager.setLiveType(1);
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // contentView is this view itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_liveplayer_float, this);

        playerView = (TextureView) findViewById(R.id.sv_player);
        // surfaceListener is a field initializer, so it is already set when init runs from a
        // constructor.
        playerView.setSurfaceTextureListener(surfaceListener);
        pullLoadingBar = (ProgressBar) findViewById(R.id.pb_pull_loading);
        // The pull spinner starts hidden and is shown only while preparing, buffering or
        // reconnecting.
        pullLoadingBar.setVisibility(View.GONE);

        statusPanel = findViewById(R.id.status_panel);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        operateButton = (Button) findViewById(R.id.btn_status_operate);
        statusPanel.setVisibility(View.GONE);

        closeButton = (Button) findViewById(R.id.close_btn);
        // Marks seeking before dismiss, so closing here also releases the player.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                LivePlayerManager.getInstance().setSeeking(true);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void registerCallbacks() {
        // dismiss and shareAndClose undo each of these registrations.
        LivePlayerManager.getInstance().setFloatView(this);
        LivePlayerManager.getInstance().init(getContext());
        LivePlayerManager.getInstance().addPlayerListener(playerListener);
        LivePlayerManager.getInstance().addStatusListener(statusCallback);
        LivePlayerManager.getInstance().addViewListener(idleCallback);
    }

    /**
     * A null LiveParams throws LiveException. Switching to params that are not equal to the
     * current ones resets the manager flags and shows the status panel with a spinner and no text
     * until the next status arrives. Status is then requested and viewing reported at once.
     */
    public void start(LiveParams liveParams, String shareTitle) throws LiveException {
        if (liveParams == null) {
            throw new LiveException("liveParams instance is null");
        }
        if (this.liveParams != null && !this.liveParams.equals(liveParams)) {
            LivePlayerManager.getInstance().resetFlags();
            clearStatusText();
        }

        this.liveParams = liveParams;
        this.shareTitle = shareTitle;

        subscribeStatus();
        subscribeChat();
    }

    /**
     * No-op before start. Cancelling the queued poll before requesting keeps this request and the
     * one re-armed in onLiveStatus from piling up.
     */
    private void subscribeStatus() {
        if (statusHandler != null && liveParams != null) {
            statusHandler.removeCallbacksAndMessages(null);
            LivePlayerManager.getInstance().loadLiveStatus(liveParams.getStreamName(), liveParams.getVdoid());
        }
    }

    /**
     * Guests never report. Pending reports are cancelled before sending, so only the next
     * idleCallback re-arms the 10 s cycle.
     */
    private void subscribeChat() {
        if (idleHandler == null || liveParams == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        idleHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().reportViewStatus(AccountManager.getInstance().getAccount(),
                liveParams.getStreamName(), liveParams.getVdoid(), liveParams.getCourseId());
    }

    /**
     * Called only from status 1, after start has set liveParams; the pull URL object must be
     * non-null.
     */
    private void playStream() {
        startPlayback(liveParams.getPullUrl().getRtmpPullUrl());
    }

    private class PlayerEventListener implements PlayerListener {
        @Override
        public void onPrepared() {
            // Stores the video size in the manager's status code and extra slots, which
            // onVideoSizeChanged later compares against, then starts the prepared player.
            hideLoading();

            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().setStatusCode(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
                LivePlayerManager.getInstance().setStatusExtra(LivePlayerManager.getInstance().getPlayer().getVideoHeight());
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                LivePlayerManager.getInstance().getPlayer().start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer player, int width, int height,
                                       int sar_num, int sar_den) {
            // Resizes only after onPrepared stored a positive size and the reported size differs.
            // The shorter side is fixed at 115 dp converted to px. Example: a 1280x720 video gives
            // divide about 1.78, so the window is about 204 dp wide and 115 dp high; 720x1280
            // gives 115 dp wide and about 204 dp high. windowParams must already be set through
            // setParams.
            if (LivePlayerManager.getInstance().getStatusCode() > 0
                    && LivePlayerManager.getInstance().getStatusExtra() > 0
                    && (width != LivePlayerManager.getInstance().getStatusCode()
                    || height != LivePlayerManager.getInstance().getStatusExtra())) {
                LivePlayerManager.getInstance().setStatusCode(player.getVideoWidth());
                LivePlayerManager.getInstance().setStatusExtra(player.getVideoHeight());

                float videoWidth = LivePlayerManager.getInstance().getStatusCode();
                float videoHeight = LivePlayerManager.getInstance().getStatusExtra();
                float divide = videoWidth / videoHeight;

                float normalEdge = DensityUtils.dpToPx(getContext(), 115.0f);
                if (divide > 1.0f) {
                    //宽视频
                    windowParams.width = (int) (divide * normalEdge);
                    windowParams.height = (int) normalEdge;
                } else {
                    //长视频
                    windowParams.width = (int) (normalEdge);
                    windowParams.height = (int) (normalEdge / divide);
                }
                windowManager.updateViewLayout(contentView, windowParams);
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onReloadSucceeded() {
            hideLoading();
        }

        @Override
        public void onReloading() {
            // The spinner is shown only while the manager holds a player.
            if (LivePlayerManager.getInstance().hasPlayer()) {
                showLoading();
            }
        }

        @Override
        public void onPlaybackCompleted() {
        }

        @Override
        public void onError(int status1, int status2) {
            // Any error is handled by a delayed reconnect attempt, not by stopping.
            scheduleReconnect();
        }

        @Override
        public void onBufferingStart() {
            showLoading();

        }

        @Override
        public void onBufferingEnd() {
            hideLoading();
        }

    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            // A second availability keeps the existing Surface. It is attached only when the
            // manager already holds a player.
            if (LivePlayerFloatView.this.surface == null) {
                LivePlayerFloatView.this.surface = new Surface(surfaceTexture);
                //如果播放器已经初始化
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setSurface(LivePlayerFloatView.this.surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Detaching the player comes before releasing the Surface so the player is never left
            // pointing at a released one; returning true lets TextureView release the
            // SurfaceTexture.
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().setSurface(null);
            }
            if (LivePlayerFloatView.this.surface != null) {
                LivePlayerFloatView.this.surface.release();
                LivePlayerFloatView.this.surface = null;
            }
            surfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };


    /**
     * A null or blank URL, or no player, does nothing. The playing flag is set right after
     * prepareAsync, before playback starts; onPrepared then calls start. Exceptions from reset or
     * prepare are only printed.
     */
    private void startPlayback(String url) {
        try {
            if (url == null || url.trim().length() == 0) {
                return;
            }
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().reset();
                LivePlayerManager.getInstance().setDataSource(url);
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                LivePlayerManager.getInstance().setPlaying(true);//设置一个没有播放回调的标志位
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        pullLoadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        pullLoadingBar.setVisibility(View.GONE);
    }

    /**
     * Stops playback, cancels all three handlers, unregisters the listeners and clears the live
     * state before removing the window. The player is released only when the seeking flag is set,
     * as both close listeners do. removeView is called without a check, so this view must still be
     * attached to windowManager.
     */
    private void dismiss() {
        stopPlayback();
        hideLoading();

        delayHandler.removeCallbacksAndMessages(null);
        statusHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().removePlayerListener(playerListener);
        LivePlayerManager.getInstance().removeStatusListener(statusCallback);
        LivePlayerManager.getInstance().removeViewListener(idleCallback);
        LiveStateManager.setLiveActive(false);
        LiveStateManager.resetLiveType();
        LivePlayerManager.getInstance().setFloatView((LivePlayerFloatView) null);

        if (LivePlayerManager.getInstance().isSeeking()
                && LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().release();
        }
        setKeepScreenOn(false);
        windowManager.removeView(this);
    }

    private void stopPlayback() {
        // Returns when the manager flag says nothing plays; clearing the flag at the end also
        // makes a pending reconnectTask only hide the spinner.
        if (!LivePlayerManager.getInstance().isPlaying()) {
            return;
        }
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }
        LivePlayerManager.getInstance().setPlaying(false);//设置一个没有播放回调的标志位
    }

    /**
     * A null btnListener hides the operate button; the panel itself is always shown.
     */
    private void showStatus(boolean showloading, String statusText, String btnText,
                            View.OnClickListener btnListener) {
        if (showloading) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
        this.statusText.setText(statusText);
        if (!StringUtils.isEmpty(statusText)) {
            this.statusText.setVisibility(View.VISIBLE);
        } else {
            this.statusText.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(btnText)) {
            operateButton.setText(btnText);
        }//不设置文字时使用xml中的默认文字

        operateButton.setOnClickListener(btnListener);
        if (btnListener != null) {
            operateButton.setOnClickListener(btnListener);
            operateButton.setVisibility(View.VISIBLE);
        } else {
            operateButton.setVisibility(View.GONE);
        }
        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Ownership means the stream's puid and the account's puid match when compared as text.
     */
    private boolean isOwner(LiveParams liveParams) {
        return liveParams != null && StringUtils.isEqual(
                puidText(liveParams), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Must be called before the user drags or the video size changes, since onVideoSizeChanged
     * uses these params without a null check.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    private String puidText(LiveParams liveParams) {
        if (liveParams == null) {
            return null;
        }
        // Concatenating with an empty string yields the text form of getPuid, which is what
        // isOwner compares.
        return liveParams.getPuid() + "";
    }

    /**
     * Shows the panel with a spinner and no text, and hides the operate button.
     */
    private void clearStatusText() {
        showStatusText(null);
    }

    private void showStatusText(String status) {
        loadingBar.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(status)) {
            this.statusText.setText(status);
            this.statusText.setVisibility(View.VISIBLE);
        } else {
            this.statusText.setVisibility(View.GONE);
        }
        operateButton.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
    }

    private void hideStatusPanel() {
        statusPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * While still flagged playing, soft-resets and re-prepares with the current data source so
     * onPrepared starts playback again; if playback was stopped meanwhile it only hides the
     * spinner.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (LivePlayerManager.getInstance().isPlaying()) {
                try {
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        LivePlayerManager.getInstance().getPlayer().softReset();
                        LivePlayerManager.getInstance().setDataSource(LivePlayerManager.getInstance().getPlayer().getDataSource());
                        LivePlayerManager.getInstance().getPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hideLoading();
            }
        }
    };

    /**
     * Removing the pending task first collapses repeated errors within 3 s into one retry; when
     * nothing plays, no retry is queued and the spinner is left as it was.
     */
    private void scheduleReconnect() {
        delayHandler.removeCallbacks(reconnectTask);
        if (LivePlayerManager.getInstance().isPlaying()) {
            showLoading();
            delayHandler.postDelayed(reconnectTask, 3000);
        }
    }

    /**
     * Callers switching the float window to another live use these names for start.
     */
    public void switchLive(LiveParams liveParams, String shareTitle) throws LiveException {
        start(liveParams, shareTitle);
    }

    public void changeLive(LiveParams liveParams, String shareTitle) throws LiveException {
        start(liveParams, shareTitle);
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    /**
     * Unlike dismiss, this neither stops nor releases the player. The launch runs 400 ms later on
     * delayHandler, passing liveParams as JSON with shareTitle, and then clears delayHandler,
     * which also drops any pending reconnect.
     */
    private void shareAndClose() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveLauncher.launch(getContext(), NBSGsonInstrumentation.toJson(new Gson(), liveParams),
                        shareTitle, true, true);
                delayHandler.removeCallbacksAndMessages(null);
            }
        }, 400);

        statusHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().removePlayerListener(playerListener);
        LivePlayerManager.getInstance().removeStatusListener(statusCallback);
        LivePlayerManager.getInstance().removeViewListener(idleCallback);
        LiveStateManager.setLiveActive(false);
        LiveStateManager.resetLiveType();
        LivePlayerManager.getInstance().setFloatView((LivePlayerFloatView) null);

        setKeepScreenOn(false);
        windowManager.removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw position is stored before the switch so ACTION_UP compares the final pointer
        // position.
        this.rawX = event.getRawX();
        this.rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;

            case MotionEvent.ACTION_UP:
                downX = 0.0f;
                downY = 0.0f;
                // Less than 3 px on both axes counts as a tap. Example: press at (100,200) and
                // release at (102,201) is a tap; release at (104,200) only ends a drag.
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    shareAndClose();
                }
                break;
        }
        // Consuming every event makes this view receive the MOVE and UP events that follow.
        return true;
    }

    /**
     * Top-left position is the pointer minus the grab offset, clamped to [0, display size minus
     * view size]. Example: display 1080 wide and view 400 wide give maxX 680; rawX 900 with downX
     * 100 gives x 800, clamped to 680. Does nothing until setParams.
     */
    private void updatePosition() {
        if (this.windowParams != null) {
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();

            float x = rawX - downX;
            float y = rawY - downY;
            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
            x = x < 0.0f ? 0.0f : x;
            y = y < 0.0f ? 0.0f : y;
            x = x > maxX ? maxX : x;
            y = y > maxY ? maxY : y;
            windowParams.x = (int) x;
            windowParams.y = (int) y;
            windowManager.updateViewLayout(this, windowParams);
        }
    }

}
