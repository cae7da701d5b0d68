/*
 * Shows a draggable floating replay window that draws a shared player singleton onto a TextureView
 * and keeps that player going across failures. Construction inflates the layout, registers
 * playback and view-status listeners, and marks live state as active. bindParams then supplies the
 * stream parameters and starts the view-status upload that the 10-second timer repeats. Player
 * events drive the loading spinner, a 3-second retry loop and the window size, while touches move
 * the window or, on a tap, hand playback to the fullscreen screen. close and jumpToFullscreen both
 * unregister the listeners, cancel the pending reload and remove the window, but only close stops
 * the player.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

public class LiveReplayFloatView extends RelativeLayout {
    private String replayUrl;
    private LiveParams liveParams;
    private View contentView;
    private TextureView playerView;
    private Button closeButton;
    private ProgressBar loadingBar;
    /**
     * Carries the 3-second retry and the 400 ms fullscreen launch; it is kept apart from
     * mainHandler so that clearing the status timer does not cancel a pending retry.
     */
    private Handler delayHandler = new Handler();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Carries only the 10-second reload of loadRunnable; every removeCallbacksAndMessages(null) on
     * it cancels that reload.
     */
    private Handler mainHandler = new Handler();
    /**
     * Surface wrapping the TextureView's texture; it is made once per available texture and
     * released when the texture is destroyed.
     */
    private Surface surface;
    /**
     * Drag bounds, recomputed on every move as the display size minus this view's size.
     */
    private float maxX = 0;
    private float maxY = 0;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from the raw coordinates so the
     * window's corner keeps its offset from the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX, rawY;
    /**
     * Screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    private PlayerListener playbackListener = new PlaybackEventAdapter();
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Reuses an existing Surface; a new one is made only after onSurfaceTextureDestroyed
            // has cleared the field.
            if (LiveReplayFloatView.this.surface == null) {
                LiveReplayFloatView.this.surface = new Surface(surface);
            }
            if (LivePlayer2.getInstance().hasPlayer()) {
                LivePlayer2.getInstance().getPlayer().setSurface(LiveReplayFloatView.this.surface);
                LivePlayer2.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().getPlayer().isPlaying()) {
                LivePlayer2.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releasing and nulling the Surface lets the next onSurfaceTextureAvailable wrap the
            // new texture instead of a dead one.
            if (LiveReplayFloatView.this.surface != null) {
                LiveReplayFloatView.this.surface.release();
                LiveReplayFloatView.this.surface = null;
            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private SimpleCallback idleListener = new SimpleCallback() {
        @Override
        public void invoke() {
            // Replaces any pending reload so that at most one is queued; each status callback
            // pushes the next loadPlay 10 seconds out.
            mainHandler.removeCallbacksAndMessages(null);
            // 每十秒钟校验一次数据
            mainHandler.postDelayed(loadRunnable, 10 * 1000);
        }
    };
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadPlay();
        }
    };

    public LiveReplayFloatView(Context context) {
        super(context);
        init();
    }

    public LiveReplayFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveReplayFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setupViews();
        registerListeners();

        // Marks live playback as active for LiveStateManager; close and jumpToFullscreen undo both
        // calls.
        LiveStateManager.setLiveActive(true);
        LiveStateManager.setLiveType(2);
    }

    private void setupViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        contentView = inflate(getContext(), R.layout.view_livereplay_float, this);
        playerView = (TextureView) findViewById(R.id.sv_player);
        loadingBar = (ProgressBar) findViewById(R.id.pb_pull_loading);
        hideLoading();
        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                close();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        playerView.setSurfaceTextureListener(surfaceListener);
    }

    private void registerListeners() {
        // Initialises the shared player before the callbacks are added; close and jumpToFullscreen
        // remove these same listener instances.
        LivePlayer2.getInstance().init(getContext());
        LivePlayer2.getInstance().addPlayerCallback(playbackListener);
        LivePlayer2.getInstance().addViewStatusListener(idleListener);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void close() {
        // Runs first because stopPlayback returns early once the started flag is false, and that
        // flag is cleared just below.
        stopPlayback();
        delayHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        LivePlayer2.getInstance().removePlayerCallback(playbackListener);
        LivePlayer2.getInstance().removeViewStatusListener(idleListener);
        LivePlayer2.getInstance().setStarted(false);
        if (LivePlayer2.getInstance().isBuffering()) {
            LivePlayer2.getInstance().release();
        }

        LiveStateManager.setLiveActive(false);
        LiveStateManager.resetLiveType();
        // The window is removed last, after every listener and pending post has been detached.
        windowManager.removeView(this);
    }

    /**
     * Stores the parameters and URL and uploads view status at once; a null liveParams throws
     * instead of leaving the view unbound, while replayUrl is kept as given and only forwarded to
     * the fullscreen launch.
     */
    public void bindParams(LiveParams liveParams, String replayUrl) throws LiveException {
        if (liveParams == null) {
            throw new LiveException("liveParams instance is null");
        }
        this.liveParams = liveParams;
        this.replayUrl = replayUrl;
        loadPlay();
    }

    private void loadPlay() {

        // Does nothing until bindParams has stored parameters, or for a guest account, so no
        // status upload or reload cycle starts in those cases.
        if (mainHandler == null || liveParams == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        // Drops the pending 10-second reload, since this call is that reload; scheduling the next
        // one is left to the view-status listener.
        mainHandler.removeCallbacksAndMessages(null);
        LivePlayer2.getInstance().uploadViewStatus(AccountManager.getInstance().getAccount(), liveParams.getStreamName(), liveParams.getVdoid(), liveParams.getCourseId());
    }

    private void scheduleRetry() {
        // Removing first keeps only one retry pending; for example, two errors 1 s apart give one
        // retry, 3 s after the second.
        delayHandler.removeCallbacks(retryRunnable);
        // Retries only while the player is marked started; after close or stopPlayback, no retry
        // is queued.
        if (LivePlayer2.getInstance().isStarted()) {
            showLoading();
            delayHandler.postDelayed(retryRunnable, 3000);
        }
    }

    private void stopPlayback() {
        // Buffering is cleared even when playback never started; the rest runs only for a started
        // player.
        LivePlayer2.getInstance().setBuffering(false);
        if (!LivePlayer2.getInstance().isStarted()) {
            return;
        }
        if (LivePlayer2.getInstance().hasPlayer()) {
            LivePlayer2.getInstance().getPlayer().stop();
        }
        setKeepScreenOn(false);
        LivePlayer2.getInstance().setStarted(false);
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // A close or stop during the 3-second wait clears the started flag, so the retry only
            // hides the spinner.
            if (!LivePlayer2.getInstance().isStarted()) {
                hideLoading();
                return;
            }

            try {
                if (LivePlayer2.getInstance().hasPlayer()) {
                    // Soft-resets the player, gives it back its own current data source and
                    // prepares asynchronously; exceptions are only printed, so a failed retry
                    // schedules nothing further by itself.
                    LivePlayer2.getInstance().getPlayer().softReset();
                    LivePlayer2.getInstance().setDataSource(LivePlayer2.getInstance().getPlayer().getDataSource());
                    LivePlayer2.getInstance().getPlayer().prepareAsync();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Window layout params used by dragWindow and onVideoSizeChanged; until they are set, drags
     * are ignored.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * The fullscreen screen opens 400 ms after this window is removed. Unlike close, playback is
     * not stopped and the player is not marked stopped, so the shared player carries on.
     */
    private void jumpToFullscreen() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passes liveParams to the fullscreen screen as Gson JSON, together with the
                // replay URL.
                LiveLauncher.openLiveReplay(getContext(), NBSGsonInstrumentation.toJson(new Gson(), liveParams), replayUrl, true, true);
                delayHandler.removeCallbacksAndMessages(null);
            }
        }, 400);
        mainHandler.removeCallbacksAndMessages(null);
        LivePlayer2.getInstance().removePlayerCallback(playbackListener);
        LivePlayer2.getInstance().removeViewStatusListener(idleListener);
        LiveStateManager.setLiveActive(false);
        LiveStateManager.resetLiveType();
        setKeepScreenOn(false);
        windowManager.removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based and are stored for every action, so dragWindow and the
        // tap check read the latest position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragWindow();
                break;
            case MotionEvent.ACTION_UP:

                touchOffsetX = 0;
                touchOffsetY = 0;

                // A release within 3 px of the press on both axes counts as a tap; for example,
                // down at (100,200) and up at (102,201) opens fullscreen, while up at (104,200)
                // counts as a drag.
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    jumpToFullscreen();
                }
                break;
            default:
                break;
        }

        // Consumes every event so this view keeps receiving the MOVE and UP of each gesture.
        return true;
    }

    private void dragWindow() {
        if (layoutParams == null) {
            return;
        }
        // Example: a 1080 px wide display and a 300 px wide view give maxX 780, so a finger at raw
        // x 900 with touchOffsetX 50 gives x 850, which is clamped to 780.
        maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
        maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
        float x = rawX - touchOffsetX;
        float y = rawY - touchOffsetY;
        // Left and top gravity make x and y offsets from the display's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (x > maxX)
            x = maxX;
        if (y > maxY)
            y = maxY;
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Turns shared-player events into spinner, retry and resize handling for this window; it is
     * registered in registerListeners and removed on close or on the jump to fullscreen.
     */
    private class PlaybackEventAdapter implements PlayerListener {
        @Override
        public void onCompletion() {
            // Read before stopPlayback changes the player state; a completion before preparation
            // is treated as an interrupted start.
            boolean prepared = LivePlayer2.getInstance().isPrepared();
            stopPlayback();

            // 恢复onPrepared前的中断，设置中断标记，唤醒重试机制
            if (!prepared) {
                // stopPlayback cleared the started flag, and scheduleRetry only queues a retry
                // while that flag is set, so it is restored first.
                LivePlayer2.getInstance().setStarted(true);
                scheduleRetry();
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Every error goes to the retry path whatever its codes, and that path retries only
            // while the player is started.
            scheduleRetry();
        }

        @Override
        public void onBufferingStart() {
            showLoading();
        }

        @Override
        public void onBufferingEnd() {
            hideLoading();
        }

        @Override
        public void onReloadRequested() {
            showLoading();
            if (LivePlayer2.getInstance().hasPlayer()) {
                // Reloads the current data source in the library's accurate reload mode; the
                // spinner stays until buffering ends or rendering starts.
                LivePlayer2.getInstance().getPlayer().reload(LivePlayer2.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onRenderingStart() {
            hideLoading();
        }

        @Override
        public void onPrepared() {
            hideLoading();
            if (LivePlayer2.getInstance().hasPlayer()) {
                // Records the video width and height through setVolume and setPosition, the values
                // onVideoSizeChanged compares against to skip unchanged sizes.
                LivePlayer2.getInstance().setVolume(LivePlayer2.getInstance().getPlayer().getVideoWidth());
                LivePlayer2.getInstance().setPosition(LivePlayer2.getInstance().getPlayer().getVideoHeight());
                LivePlayer2.getInstance().getPlayer().setVideoScalingMode(2);
                LivePlayer2.getInstance().getPlayer().start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Ignores zero or negative sizes and any size equal to the recorded one, so the window
            // is resized only on a real change.
            if (width <= 0 || height <= 0 || (width == LivePlayer2.getInstance().getVolume() && height == LivePlayer2.getInstance().getPosition())) {
                return;
            }
            LivePlayer2.getInstance().setVolume(mp.getVideoWidth());
            LivePlayer2.getInstance().setPosition(mp.getVideoHeight());
            // Keeps the short side at 115 dp; at 2 px per dp that is 230 px, so 1280x720 (ratio
            // 1.78) gives a 408x230 window and 720x1280 (ratio 0.5625) gives 230x408.
            float ratio = (float) LivePlayer2.getInstance().getVolume() / (float) LivePlayer2.getInstance().getPosition();
            float width115 = DensityUtils.dp2px(getContext(), 115);
            if (ratio > 1) {
                layoutParams.width = (int) (ratio * width115);
                layoutParams.height = (int) width115;
            } else {
                layoutParams.width = (int) width115;
                layoutParams.height = (int) (width115 / ratio);
            }
            windowManager.updateViewLayout(contentView, layoutParams);
            if (LivePlayer2.getInstance().hasPlayer()) {
                LivePlayer2.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }
    }
}
