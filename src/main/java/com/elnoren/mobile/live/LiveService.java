/*
 * Shows one floating overlay window for a live stream: a streamer view when the stream belongs to
 * the signed-in account, a player view for another account's live stream, or a replay view.
 * onCreate reads the current account's puid and gets the WindowManager. onHandleIntent copies the
 * flag, liveParams and subTitle extras into fields and picks a show method, which posts a delayed
 * runnable to the handler. Each runnable sizes the shared layoutParams from a width-to-height
 * ratio, adds its view to the window manager and then passes liveParams and subTitle to that view.
 * A show method does nothing once its view field is set.
 */
package com.elnoren.mobile.live;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

public class LiveService extends IntentService {
    /**
     * Base side of the overlay in dp; the shorter side of the window gets this size and the longer
     * side is scaled by the aspect ratio.
     */
    private static final float DEFAULT_SIZE = 115f;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * These three stay null until their show runnable first runs; once one is set, later requests
     * of the same kind add no second window.
     */
    private LiveStreamerFloatView streamerFloatView;
    private LivePlayerFloatView playerFloatView;
    private LiveReplayFloatView replayFloatView;
    /**
     * Written by each handled intent and read only when a delayed runnable fires, so a newer
     * intent handled before then changes what the runnable binds.
     */
    private String flag, subTitle;
    private LiveParams liveParams;
    private String puid;
    /**
     * Created while the service is constructed on the main thread, so the posted runnables run on
     * the main looper and not on the IntentService worker thread that calls onHandleIntent.
     */
    private final Handler handler = new Handler();

    public LiveService() {
        super(LiveService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Flags other than "live" and "replay" fall through and show nothing.
        flag = intent.getStringExtra("flag");
        liveParams = intent.getParcelableExtra("liveParams");
        subTitle = intent.getStringExtra("subTitle");
        if ("live".equals(flag)) {
            // A live stream whose puid matches the signed-in account gets the streamer view; any
            // other, including null liveParams, gets the player view.
            if (isSamePuid(liveParams)) {
                showStreamerView();
            } else {
                showPlayerView();
            }
        } else if ("replay".equals(flag)) {
            showReplayView();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service instance, so isSamePuid compares against the account that was
        // current when the service was created.
        puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // One LayoutParams object is shared by all three show methods; each overwrites type, size,
        // flags, gravity and animation before adding its view.
        layoutParams = new WindowManager.LayoutParams();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Delegates to IntentService, which queues the intent for onHandleIntent on its worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showStreamerView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (streamerFloatView == null) {
                    streamerFloatView = new LiveStreamerFloatView(getBaseContext());
                    // TYPE_APPLICATION_OVERLAY is used from Android O on; older releases fall back
                    // to TYPE_PHONE.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    // Without a known target size the window gets a fixed 90 by 160 dp.
                    if (LiveStreamer.getInstance().getStreamer().getTargetWidth() == 0 || LiveStreamer.getInstance().getStreamer().getTargetHeight() == 0) {
                        layoutParams.width = DensityUtils.dp2px(getApplicationContext(), 90);
                        layoutParams.height = DensityUtils.dp2px(getApplicationContext(), 160);
                    } else {
                        float aspectRatio = 0.6f;
                        // Guards the division; a negative dimension keeps the 0.6 default ratio.
                        if (LiveStreamer.getInstance().getStreamer().getTargetWidth() > 0 && LiveStreamer.getInstance().getStreamer().getTargetHeight() > 0) {
                            aspectRatio = (float) LiveStreamer.getInstance().getStreamer().getTargetWidth() / LiveStreamer.getInstance().getStreamer().getTargetHeight();
                        }
                        float perfectSize = DensityUtils.dp2px(getApplicationContext(), DEFAULT_SIZE);
                        // Example at density 2: a 1280 by 720 target gives a ratio of 1.78 and
                        // perfectSize 230 px, so the window is 408 by 230 px; the 0.6 default
                        // gives 230 by 383 px.
                        if (aspectRatio > 1f) {
                            layoutParams.width = (int) (aspectRatio * perfectSize);
                            layoutParams.height = (int) perfectSize;
                        } else {
                            layoutParams.width = (int) perfectSize;
                            layoutParams.height = (int) (perfectSize / aspectRatio);
                        }
                    }
                    // Not-touch-modal lets touches outside the window reach the windows behind it,
                    // and not-focusable keeps key input away from it.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    layoutParams.windowAnimations = android.R.style.Animation_Translucent;
                    streamerFloatView.setParams(layoutParams);
                    // The window is added before binding, so a LiveException from bindLive is only
                    // logged and the added window stays in place.
                    windowManager.addView(streamerFloatView, layoutParams);
                    try {
                        streamerFloatView.bindLive(liveParams, subTitle);
                    } catch (LiveException e) {
                        Log.e("live_tag", Log.getStackTraceString(e));
                    }
                }
            }
        }, 500L);
    }

    private void showPlayerView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerFloatView == null) {
                    playerFloatView = new LivePlayerFloatView(getBaseContext());
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    float aspectRatio = 0.6f;
                    // Unlike the streamer branch there is no fixed 90 by 160 dp fallback; the 0.6
                    // ratio is used unless both player manager values are positive.
                    if (LivePlayerManager.getInstance().getStatusCode() > 0 && LivePlayerManager.getInstance().getStatusExtra() > 0) {
                        aspectRatio = (float) LivePlayerManager.getInstance().getStatusCode() / LivePlayerManager.getInstance().getStatusExtra();
                    }
                    float perfectSize = DensityUtils.dp2px(getApplicationContext(), DEFAULT_SIZE);
                    if (aspectRatio > 1f) {
                        layoutParams.width = (int) (aspectRatio * perfectSize);
                        layoutParams.height = (int) perfectSize;
                    } else {
                        layoutParams.width = (int) perfectSize;
                        layoutParams.height = (int) (perfectSize / aspectRatio);
                    }
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    layoutParams.windowAnimations = android.R.style.Animation_Translucent;
                    playerFloatView.setParams(layoutParams);
                    windowManager.addView(playerFloatView, layoutParams);
                    try {
                        playerFloatView.start(liveParams, subTitle);
                    } catch (LiveException e) {
                        Log.e("live_tag", Log.getStackTraceString(e));
                    }
                }
            }
        }, 600L);
    }

    private void showReplayView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (replayFloatView == null) {
                    replayFloatView = new LiveReplayFloatView(getBaseContext());
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    float aspectRatio = 0.6f;
                    // Same sizing rule as the player view, with the ratio taken from the two
                    // LivePlayer2 values when both are positive.
                    if (LivePlayer2.getInstance().getVolume() > 0 && LivePlayer2.getInstance().getPosition() > 0) {
                        aspectRatio = (float) LivePlayer2.getInstance().getVolume() / LivePlayer2.getInstance().getPosition();
                    }
                    float perfectSize = DensityUtils.dp2px(getApplicationContext(), DEFAULT_SIZE);
                    if (aspectRatio > 1f) {
                        layoutParams.width = (int) (aspectRatio * perfectSize);
                        layoutParams.height = (int) perfectSize;
                    } else {
                        layoutParams.width = (int) perfectSize;
                        layoutParams.height = (int) (perfectSize / aspectRatio);
                    }
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    layoutParams.windowAnimations = android.R.style.Animation_Translucent;
                    replayFloatView.setParams(layoutParams);
                    windowManager.addView(replayFloatView, layoutParams);
                    try {
                        replayFloatView.bindParams(liveParams, subTitle);
                    } catch (LiveException e) {
                        Log.e("live_tag", Log.getStackTraceString(e));
                    }
                }
            }
        }, 600L);
    }

    private boolean isSamePuid(LiveParams liveParams) {
        // The puid from liveParams is turned into text first, so this is a string match against
        // the account's puid.
        return liveParams != null && StringUtils.isEquals(getPuidString(liveParams), puid);
    }

    private String getPuidString(LiveParams liveParams) {
        // Appending an empty string converts whatever getPuid returns into its string form.
        return liveParams == null ? null : liveParams.getPuid() + "";
    }
}
