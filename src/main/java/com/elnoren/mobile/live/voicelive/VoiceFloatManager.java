/*
 * Shows a single floating recording ball in a system overlay window and controls its size while
 * the app moves between foreground and background. show() waits 200 ms, then adds the ball at zero
 * size and lets it start streaming. The ball's onExpand callback grows the window to 72 dp, and so
 * does a return to the foreground. Going to the background or tapping the ball shrinks it back to
 * zero. hide() cancels any pending show, stops recording at once and removes the view 300 ms
 * later. One LayoutParams object is shared with the ball: this class writes its width and height,
 * and the ball writes its x and y while being dragged.
 */
package com.elnoren.mobile.live.voicelive;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elnoren.library.app.AppLifecycleListener;
import com.elnoren.library.app.AppManager;
import com.elnoren.library.app.EmptyLifecycleListener;
import com.gartetor.util.DensityUtils;

public class VoiceFloatManager {

    /**
     * Application context, used for dp conversions in expandBall; the singleton keeps this rather
     * than the caller's context.
     */
    private final Context appContext;
    private static volatile VoiceFloatManager instance;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private VoiceRecordBall ballView;
    /**
     * Runs the delayed show and hide tasks; the no-argument constructor ties it to the looper of
     * the thread that first creates the manager.
     */
    private final Handler handler = new Handler();

    /**
     * Registered each time the show task runs and removed by the hide task, so size follows the
     * app's visibility only while a ball is up.
     */
    private final AppLifecycleListener lifecycleListener = new EmptyLifecycleListener() {

        @Override
        public void onAppForeground(Activity activity) {
            expandBall();
        }

        @Override
        public void onAppBackground(Activity activity) {
            shrinkBall();
        }
    };

    private VoiceFloatManager(Context context) {
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static VoiceFloatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceFloatManager.class) {
                if (instance == null) {
                    instance = new VoiceFloatManager(context);
                }
            }
        }
        return instance;
    }

    public void show(final Context context, final VoiceParams params) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().addLifecycleListener(lifecycleListener);
                // A second show while a ball exists creates nothing, and its params are not bound
                // to the existing ball.
                if (ballView == null) {
                    ballView = new VoiceRecordBall(context);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
                    }

                    // The window starts at zero size and stays invisible until expandBall runs, on
                    // the first successful push or on a return to the foreground.
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.format = PixelFormat.RGBA_8888;

                    // Places the ball near the right edge at half the screen height, e.g. a 1080
                    // px wide screen at density 3 gives x = 1080 - 204 = 876.
                    layoutParams.x = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 68);
                    layoutParams.y = DensityUtils.getScreenHeight(context) / 2;

                    ballView.setLayoutParams(layoutParams);

                    windowManager.addView(ballView, layoutParams);

                    // The view is added to the window first, then bindParams starts the stream and
                    // the animation.
                    ballView.bindParams(params);

                    ballView.setCallback(new VoiceRecordBall.BallCallback() {
                        @Override
                        public void onExpand() {
                            expandBall();
                        }
                    });
                }
            }
        }, 200);

    }

    public void expandBall() {
        if (windowManager != null) {
            // At density 2 this sets both sides to 144 px; the window is updated only if a ball
            // exists.
            layoutParams.width = DensityUtils.dp2px(appContext, 72);
            layoutParams.height = DensityUtils.dp2px(appContext, 72);

            if (ballView != null) {
                windowManager.updateViewLayout(ballView, layoutParams);
            }
        }
    }

    public void shrinkBall() {
        if (windowManager != null) {
            // Zero size hides the ball without removing it, so its stream and timer keep running.
            layoutParams.width = 0;
            layoutParams.height = 0;

            if (ballView != null) {
                windowManager.updateViewLayout(ballView, layoutParams);
            }
        }
    }

    public void hide() {
        // Drops a pending show and any earlier pending hide task. If no ball exists yet, nothing
        // else happens and the listener stays as it was.
        handler.removeCallbacksAndMessages(null);
        if (ballView != null) {
            ballView.stopRecording();
            // The task reads ballView when it runs, not when it is posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (windowManager != null) {
                        windowManager.removeView(ballView);
                    }
                    ballView = null;
                    AppManager.getInstance().removeLifecycleListener(lifecycleListener);
                }
            }, 300);
        }
    }
}
