/*
 * Animates concentric circles anchored above the bottom of the visible window: a light gray disc
 * and ring sized by a volume level, and an outer ring that repeatedly grows and fades. Two worker
 * threads each post a message every 5 ms to a Handler, which steps radius, volume and alpha and
 * calls invalidate; onDraw then paints from those fields. startExpanding and startPulsing each
 * start their thread once, startShrinking switches the running threads to shrink ticks until a
 * callback fires, and release ends both loops.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class HeartBeatShapeView extends View {
    private static final String TAG = "HeartBeatShapeView";
    /**
     * Bound to the Looper of the thread that builds the view, so every animation step below runs
     * there rather than on the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PULSE:
                    // Moves volume one step toward targetVolume per tick and stops within 3 of it:
                    // with a target of 10 and volume 0, it climbs to 7 and holds.
                    if (volume < targetVolume-3) {
                        volume ++;
                    } else if (volume > targetVolume+3){
                        volume --;
                    }
                    invalidate();
                    break;

                case MSG_EXPAND:
                    computeLayout();
                    // Past 300 px the ring restarts at baseRadius and expanding turns off, which
                    // also hides the trailing inner ring drawn in drawOuterRing.
                    if (radius > MAX_RADIUS) {
                        radius = baseRadius;
                        expanding = false;
                    }
                    radius += 1;
                    // Alpha falls linearly with radius: at 150 px it is (300-150)*255/300 = 127,
                    // and it reaches 0 at 300.
                    alpha = (int)((MAX_RADIUS - radius) * 255 / MAX_RADIUS);
                    invalidate();
                    break;

                case MSG_SHRINK:
                    // Shrink ticks do nothing until startShrinking sets a callback, and again once
                    // it is cleared below, so each shrink fires the callback once.
                    if (callback == null) {
                        break;
                    }
                    radius -= 1;
                    volume -= 1;
                    alpha = (int)((MAX_RADIUS - radius) * 255 / MAX_RADIUS);

                    // Ends only when radius and volume are both below baseRadius; with both
                    // threads running, each posts shrink ticks, so the values fall about twice as
                    // fast.
                    if (radius < baseRadius && volume < baseRadius) {
                        callback.onFinished();
                        // reset status
                        targetVolume = 0;
                        volume = 0;
                        callback = null;
                    }
                    invalidate();
                    break;
            }
        }
    };

    private Callback2 callback;

    private static final int MAX_RADIUS = 300;

    private static final int MSG_PULSE = 0;
    private static final int MSG_EXPAND = 1;
    private static final int MSG_SHRINK = 2;

    private Paint paint;
    private int screenWidth, usableHeight;
    private float bottomOffset;
    private float radius, baseRadius;
    private int targetVolume;
    private int volume;
    private int alpha;
    /**
     * Volatile because the worker loops read these flags while the UI thread sets them.
     */
    private volatile boolean stopped = false, expanding;
    protected volatile boolean fading;
    /**
     * A thread reference stays set once started, so the start methods never create a second
     * thread.
     */
    private Thread expandThread;
    private Thread pulseThread;

    public HeartBeatShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartBeatShapeView(Context context) {
        this(context, null);
    }

    public HeartBeatShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void computeLayout() {
        Rect rectgle = new Rect();
        getWindowVisibleDisplayFrame(rectgle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        this.screenWidth = screenWidth;
        // height of the visible window frame
        this.usableHeight = screenHeight - rectgle.top - (screenHeight - rectgle.bottom);

        // A 90 dp element with a 74 dp bottom margin: at density 2 that is 180 and 148.5 px, so
        // circles center 238.5 px above the frame bottom and baseRadius is 75.
        float btnSpeakHeight = dm.density * 90;
        float btnSpeakMarginBottom = dm.density * 74 + 0.5f;
        Log.i(TAG, "screenHeight:" + (screenHeight) + ", btnSpeakHeight:"+btnSpeakHeight
                +", btnSpeakMarginBottom : " + btnSpeakMarginBottom +", statusBarHeight:"+rectgle);

        bottomOffset = btnSpeakMarginBottom + btnSpeakHeight / 2;

        baseRadius = (btnSpeakHeight / 2) - 15;
    }

    public void startExpanding() {
        fading = false;
        this.radius = baseRadius;
        this.expanding = true;
        if (expandThread != null) {
            return;
        }
        expandThread = new Thread() {
            @Override
            public void run() {
                while (! stopped) {
                    if (fading) {
                        handler.sendEmptyMessage(MSG_SHRINK);
                    } else {
                        handler.sendEmptyMessage(MSG_EXPAND);
                    }
                    SystemClock.sleep(5);
                }
            }
        };
        expandThread.start();
    }

    public void startPulsing(int volume) {
        this.targetVolume = volume;
        invalidate();

        if (pulseThread != null) {
            return;
        }
        pulseThread = new Thread() {
            @Override
            public void run() {
                while (! stopped) {
                    if (fading) {
                        handler.sendEmptyMessage(MSG_SHRINK);
                    } else {
                        handler.sendEmptyMessage(MSG_PULSE);
                    }
                    SystemClock.sleep(5);
                }
            }
        };
        pulseThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        int r = (int)(baseRadius + volume * 3);
        // Order matters: the ring draws over the fill, and drawMiddleRing leaves the paint in
        // STROKE style, which drawOuterRing relies on because it never sets a style.
        drawInnerFill(canvas, r);
        drawMiddleRing(canvas, r);

        /**draw heart beat effect*/
        drawOuterRing(canvas);
    }

    /**
     *
     * @param canvas
     *            把画布绘制在该传过来的canvas上
     */

    private void drawOuterRing(Canvas canvas) {

        int color = Color.argb(alpha, 205, 205, 205);
        paint.setColor(color);
        paint.setStrokeWidth(6);
        canvas.drawCircle(screenWidth / 2, usableHeight-bottomOffset, radius + 1, paint);

        // While expanding, a second ring trails 20 px inside the first once there is room for it.
        if (radius > baseRadius + 20 && expanding) {
            canvas.drawCircle(screenWidth / 2, usableHeight-bottomOffset, radius - 20, paint);
        }
    }

    private void drawMiddleRing(Canvas canvas, int r) {
        /**draw gray ring*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(195, 195, 195));
        canvas.drawCircle(screenWidth / 2, usableHeight-bottomOffset, r+1, paint);
    }

    private void drawInnerFill(Canvas canvas, int r) {
        /**draw light gray filling*/
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(221, 221, 221));
        canvas.drawCircle(screenWidth / 2, usableHeight-bottomOffset, r, paint);
    }

    public void startShrinking(Callback2 callback) {
        fading = true;
        this.callback = callback;
        // Posts one tick right away, so shrinking starts even when no worker thread is running.
        handler.sendEmptyMessage(MSG_SHRINK);
    }

    public interface Callback2 {
        public void onFinished();
    }

    public void release() {
        // The worker loops end after their current sleep; messages already posted still reach the
        // Handler.
        stopped = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
