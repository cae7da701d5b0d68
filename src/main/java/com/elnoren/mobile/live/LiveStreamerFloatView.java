/*
 * Floating overlay that shows the camera preview of a live push and drives the shared LiveStreamer
 * singleton while it is on screen. Construction inflates the views, hands the preview surface to
 * the streamer and registers a stream listener and a status listener. bindLive stores the session
 * and starts a status query. The status listener's answer either resumes the push or ends it, and
 * it schedules the next query 5 seconds later. Dragging moves the window through the WindowManager
 * params from setParams, and a tap removes the overlay and relaunches the full live page. Two
 * Handlers carry all delayed work and are cleared on close.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.event.LivePushStartedEvent;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播流媒体悬浮视图
 */
public class LiveStreamerFloatView extends RelativeLayout {

    private static final String LIVE_PREFS_NAME = "sp_name_live";
    private static final String CAMERA_STATUS_KEY_PREFIX = "sp_key_camera_status_";
    /**
     * STATE_IDLE and STATE_ACTIVE are written to LiveStateChecker, while STATE_READY and
     * STATE_BUSY only select a branch in handleStatus, so the equal numbers belong to separate
     * scales.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_READY = 0;
    private static final int STATE_BUSY = 1;
    /**
     * Status code for which onStatusChanged skips the owner check and the finish or resume
     * handling, but still schedules the next status query.
     */
    private static final int CODE_SKIP = 3856;
    /**
     * Last raw touch point, the raw point at ACTION_DOWN and the finger's offset inside this view;
     * maxX and maxY are recomputed on every move.
     */
    private float maxY = 0, maxX = 0, rawDownX, rawDownY, rawX, rawY, touchOffsetX, touchOffsetY;
    /**
     * Must be the params this view was added to the window with; updatePosition does nothing while
     * it is null.
     */
    private WindowManager.LayoutParams layoutParams;
    private GLSurfaceView previewView;
    private LiveParams liveParams;
    private WindowManager windowManager;
    private String pageSource, puid;
    private View statusPanel;
    /**
     * Lets the anonymous closeCallback remove this view, because inside that class "this" is the
     * callback.
     */
    private View rootView = this;
    private ProgressBar pushProgressBar;
    private TextView statusText, operateButton;
    private ProgressBar loadingBar;
    private LiveEndController sessionController;
    private SharedPreferences prefs;
    /**
     * Set by onStatusChanged when it asks for a resume; onPushResumed only resumes the push while
     * this is true.
     */
    private boolean resumeOnReady;

    public LiveStreamerFloatView(Context context) {
        super(context);
        initialize();
    }

    public LiveStreamerFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LiveStreamerFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Order matters: puid and the WindowManager come first, and the views are inflated before
     * bindStreamer hands the preview surface over. Field initializers such as the listeners and
     * Handlers have already run before this constructor body, so the registered objects are
     * non-null.
     */
    private void initialize() {
        initWindowManager();
        initViews();
        bindStreamer();
        // Marks a session active and idle in the shared checker; closeFloatView and closeCallback
        // undo both calls.
        LiveStateChecker.setLiveActive(true);
        LiveStateChecker.setLiveState(STATE_IDLE);
    }

    private void initWindowManager() {
        // Read once here; it is used for the owner check and for the per-account camera preference
        // key.
        puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_livestreamer_float, this);
        previewView = (GLSurfaceView) findViewById(R.id.sv_previewer);
        // Places this GL surface above other media surfaces in the window, so the preview is drawn
        // over them.
        previewView.setZOrderMediaOverlay(true);
        pushProgressBar = (ProgressBar) findViewById(R.id.pb_push_loading);
        pushProgressBar.setVisibility(GONE);
        statusPanel = findViewById(R.id.status_panel);
        statusPanel.setVisibility(GONE);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        operateButton = (TextView) findViewById(R.id.btn_status_operate);
    }

    private void bindStreamer() {
        LiveStreamer.getInstance().init(getContext());
        LiveStreamer.getInstance().getStreamer().setDisplayPreview(previewView);
        LiveStreamer.getInstance().addStreamListener(pushRespHandler);
        LiveStreamer.getInstance().addLiveStatusListener(liveStatusListener);
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Throws LiveException on null. Until this runs, status callbacks are ignored because
     * liveParams is null, and the operate button cannot end the session because sessionController
     * is null.
     */
    public void bindLive(LiveParams params, String from) throws LiveException {
        if (params == null) {
            throw new LiveException("liveParams instance is null");
        }
        liveParams = params;
        pageSource = from;
        sessionController = new LiveEndController(getContext(), liveParams);
        // The answer arrives asynchronously in liveStatusListener.onStatusChanged.
        queryLiveStatus();
    }

    private void closeFloatView() {
        // The launch runs 400 ms later while the view is removed at once below; the Handler is
        // still on the main looper, so the Runnable runs. It then clears delayHandler, which drops
        // any pending push retry or preview restart.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveLauncher.launch(getContext(), NBSGsonInstrumentation.toJson(new Gson(), liveParams), pageSource, true, true);
                delayHandler.removeCallbacksAndMessages(null);
            }
        }, 400);
        // Stops the 5-second status polling.
        hideHandler.removeCallbacksAndMessages(null);
        // Unregistering keeps the removed view from receiving callbacks; the streamer itself is
        // not stopped here, unlike in closeCallback.
        LiveStreamer.getInstance().removeStreamListener(pushRespHandler);
        LiveStreamer.getInstance().removeLiveStatusListener(liveStatusListener);
        LiveStateChecker.setLiveActive(false);
        LiveStateChecker.clearState();
        setKeepScreenOn(false);
        windowManager.removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are refreshed on every event, so ACTION_UP compares the final point with
        // the ACTION_DOWN point.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawDownX = event.getRawX();  //相对于屏幕的坐标
                rawDownY = event.getRawY();
                touchOffsetX = event.getX(); //相对于自身View的坐标
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                touchOffsetY = touchOffsetX = 0;
                //让点击和移动可以区分开来(点击一般是抖动不会滑动的)
                if (Math.abs(rawX - rawDownX) < 3 && Math.abs(rawY - rawDownY) < 3) {
                    // Example: down at (100, 200) and up at (102, 201) differ by 2 and 1, both
                    // under 3 px, so this counts as a tap and closes the overlay. A move of 3 px
                    // or more on either axis keeps it.
                    closeFloatView();
                }
                break;
        }
        // Always consuming the event keeps MOVE and UP events coming after DOWN.
        return true;
    }

    private void updatePosition() {
        if (layoutParams != null) {
            // Example: a 1080 px wide display and a 300 px wide view give maxX 780; a finger at
            // rawX 1000 with offset 50 gives 950, which is clamped to 780.
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
            float moveX = rawX - touchOffsetX;
            float moveY = rawY - touchOffsetY;

            // Top-left gravity makes x and y offsets from the screen's top-left corner, which
            // matches the clamping below.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            if (moveX < 0) {
                moveX = 0;
            }
            if (moveY < 0) {
                moveY = 0;
            }
            if (moveX > maxX) {
                moveX = maxX;
            }
            if (moveY > maxY) {
                moveY = maxY;
            }

            layoutParams.x = (int) moveX;
            layoutParams.y = (int) moveY;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * 是否正在推流
     */
    private boolean isPushing() {
        return LiveStreamer.getInstance().isRunning();
    }

    /**
     * 继续推流
     */
    private void resumePush() {
        // If the streamer is not initialized, only the preview starts here; the push itself is not
        // started in that branch.
        if (LiveStreamer.getInstance().isInitialized()) {
            if (!isPushing()) {
                pushStream();
            }
        } else {
            startCameraPreview();
        }
    }

    private void pushStream() {
        startCameraPreview();
        if (LiveStreamer.getInstance().getStreamer() != null) {
            // Sets the URL before starting the stream, then marks the singleton and the checker as
            // running and announces the start on the EventBus.
            LiveStreamer.getInstance().getStreamer().setUrl(liveParams.getPushUrl());
            LiveStreamer.getInstance().getStreamer().startStream();
            LiveStreamer.getInstance().setRunning(true);
            LiveStateChecker.setStreaming(true);
            EventBus.getDefault().post(new LivePushStartedEvent());
        }
    }

    private void queryLiveStatus() {
        // Drops a pending restartRunnable, so only one delayed query waits at a time.
        hideHandler.removeCallbacksAndMessages(null);
        LiveStreamer.getInstance().queryLiveStatus(
                liveParams.getStreamName(),
                liveParams.getVdoid());
    }

    private void stopPushing() {
        // The progress bar stays visible until onPreviewStarted hides it.
        pushProgressBar.setVisibility(VISIBLE);
        if (LiveStreamer.getInstance().getStreamer() != null) {
            LiveStreamer.getInstance().getStreamer().stopCameraPreview();
            LiveStreamer.getInstance().getStreamer().stopStream();
        }
    }

    private void startCameraPreview() {
        int cameraStatus = getCameraStatus();
        if (LiveStreamer.getInstance().getStreamer() != null) {
            LiveStreamer.getInstance().getStreamer().startCameraPreview(cameraStatus);
        }
    }

    private void releaseStreamer() {
        if (LiveStreamer.getInstance().getStreamer() != null) {
            LiveStreamer.getInstance().getStreamer().stopCameraPreview();
            LiveStreamer.getInstance().getStreamer().stopStream();
            LiveStreamer.getInstance().setRunning(false);
            LiveStreamer.getInstance().removeStreamListener(pushRespHandler);
            LiveStreamer.getInstance().removeLiveStatusListener(liveStatusListener);
            // The singleton is only released when isFlipped is set; retryClickListener sets it
            // before ending the session.
            if (LiveStreamer.getInstance().isFlipped()) {
                LiveStreamer.getInstance().release();
            }
        }
        LiveStateChecker.setStreaming(false);
        setKeepScreenOn(false);
    }

    /**
     * show toggles the whole panel, loading toggles the spinner, erroring shows msg, and retriable
     * shows the operate button wired to retryClick. With show false, the other arguments are
     * ignored.
     */
    private void updateStatusPanel(boolean show, boolean loading, boolean erroring, String msg, boolean retriable, View.OnClickListener retryClick) {
        if (show) {
            if (loading) {
                loadingBar.setVisibility(VISIBLE);
            } else {
                loadingBar.setVisibility(GONE);
            }
            if (erroring) {
                statusText.setText(msg);
                statusText.setVisibility(VISIBLE);
            } else {
                statusText.setVisibility(GONE);
            }
            if (retriable) {
                operateButton.setOnClickListener(retryClick);
                operateButton.setVisibility(VISIBLE);
            } else {
                operateButton.setVisibility(GONE);
            }
            statusPanel.setVisibility(VISIBLE);
        } else {
            statusPanel.setVisibility(GONE);
        }
    }

    private boolean isOwnerParams(LiveParams params) {
        // Compares as strings and returns false for null params.
        return params != null && StringUtils.isEqual(puidOf(params), puid);
    }

    private String puidOf(LiveParams params) {
        // Concatenating with "" turns the puid into a string whatever its declared type.
        return params == null ? null : params.getPuid() + "";
    }

    private final LiveStreamListener pushRespHandler = new LiveStreamListener() {

        @Override
        public void onPushResumed() {
            // Only resumes after a status callback has requested it and only if the push is not
            // already running.
            if (!isPushing() && resumeOnReady) {
                resumePush();
            }
        }

        @Override
        public void onPreviewStarted() {
            pushProgressBar.setVisibility(GONE);
            // STATE_BUSY hides the status panel.
            handleStatus(STATE_BUSY, null);
            startCameraPreview();
        }

        @Override
        public void onPushError(int code, String msg) {
            stopPushing();
            String message = msg;
            if (StringUtils.isBlank(msg)) {
                // Example: code 500 with an empty message shows "[500] 推流失败".
                message = "[" + code + "] 推流失败";
            }
            // STATE_READY shows the message with the operate button.
            handleStatus(STATE_READY, message);
        }

        @Override
        public void onPushInterrupted() {
            if (LiveStreamer.getInstance().getStreamer() != null) {
                LiveStreamer.getInstance().getStreamer().stopCameraPreview();
            }
            // The preview is restarted 5 s later; closing clears delayHandler, which drops this
            // restart.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCameraPreview();
                }
            }, 5 * 1000);
        }

        @Override
        public void onPushRetry() {
            stopPushing();
            // Stops the push and starts it again with the same URL 3 s later.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushStream();
                }
            }, 3 * 1000);
        }
    };

    private void handleStatus(int statusCode, String message) {
        // Any other code leaves the panel unchanged.
        if (statusCode == STATE_READY) {
            updateStatusPanel(true, false, true, message, true, retryClickListener);
        } else if (statusCode == STATE_BUSY) {
            hideStatusPanel();
        }
    }

    private void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
    }

    private int getCameraStatus() {
        SharedPreferences prefs = getSharedPreferences();
        // Per-account camera setting, defaulting to 0 when nothing is stored.
        return prefs.getInt(getSpKeyCameraStatus(), 0);
    }

    private String getSpKeyCameraStatus() {
        return CAMERA_STATUS_KEY_PREFIX + puid;
    }

    private SharedPreferences getSharedPreferences() {
        // Loaded lazily and cached for later reads.
        if (prefs == null) {
            prefs = getContext().getSharedPreferences(LIVE_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run starts a new query, and the listener posts the next run, which forms the
            // polling loop.
            queryLiveStatus();
        }
    };

    private final LiveStatusListener2 liveStatusListener = new LiveStatusListener2() {
        @Override
        public void onStatusChanged(String streamName, int statusCode) {
            // Destroyed.
            if (ActivityUtils.isDestroyed(getContext())) {
                return;
            }
            // Not same.
            if (liveParams == null || !StringUtils.isEqual(streamName, liveParams.getStreamName())) {
                return;
            }
            // Not skip.
            if (statusCode != CODE_SKIP) {
                // Owner pushing?
                if (!isOwnerParams(liveParams)) {
                    return;
                }
                // Finish.
                if (statusCode == 4) {
                    stopPushing();
                    updateStatusPanel(true, false, true, "直播已结束", true, retryClickListener);
                } else {
                    // Resume push.
                    if (!isPushing() && statusCode != 1) {
                        resumeOnReady = true;
                        resumePush();
                    }
                }
            }

            // Skip or owner: monitor status.
            if (statusCode != 4) {
                // Example: a status at t=0 schedules a query at t=5 s; a status arriving earlier
                // replaces the pending query instead of adding one.
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.postDelayed(restartRunnable, 5 * 1000);
            }
        }
    };

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // End live on exception.
            if (sessionController != null) {
                LiveStreamer.getInstance().setFlipped(true);
                sessionController.endLive(-1, closeCallback);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private final LiveEndController.EndLiveCallback closeCallback = new LiveEndController.EndLiveCallback() {
        @Override
        public void onComplete() {
            // Cleared before the release, so no delayed pushStream or preview restart runs against
            // a released streamer.
            delayHandler.removeCallbacksAndMessages(null);
            hideHandler.removeCallbacksAndMessages(null);
            releaseStreamer();
            LiveStateChecker.setLiveActive(false);
            LiveStateChecker.clearState();
            windowManager.removeView(rootView);
        }
    };

    private final Handler hideHandler = new Handler();
    private final Handler delayHandler = new Handler();
}
