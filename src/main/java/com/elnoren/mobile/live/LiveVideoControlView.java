/*
 * Turns touches on the video into listener calls. Taps go through the GestureDetector as single or
 * double taps, and drags become seek, brightness or volume deltas. The first move of 80 px or more
 * on either axis locks a mode for the rest of the gesture. Each move then reports the change since
 * the last report as a fraction of the view size. Up or cancel clears the mode and calls
 * onScrollEnded.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LiveVideoControlView extends FrameLayout {

    // 判定滑动方向的最小距离
    private static final float SCROLL_THRESHOLD = 80.0f;
    private LiveOperationListener operationListener;
    private boolean brightnessMode, volumeMode, seekMode;
    private float downX, downY;
    /**
     * The detector only sees events passed on from onTouchEvent, which supplies its return value.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new
            GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (operationListener != null) {
                        operationListener.onDoubleTapped();
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (operationListener != null) {
                        operationListener.onSingleTapped();
                    }
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector track the rest of the gesture, so
                    // it can report taps.
                    return true;
                }
            });

    public LiveVideoControlView(Context context) {
        super(context);
    }

    public LiveVideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVideoControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float deltaY = y - downY;

                // The mode is decided only once per gesture; later moves reuse it even if the
                // direction changes.
                if (!brightnessMode && !volumeMode && !seekMode) {
                    decideMode(Math.abs(deltaX), Math.abs(deltaY));
                }

                dispatchScroll(deltaX, deltaY, x, y);
                break;

            case MotionEvent.ACTION_UP:
                // ACTION_UP and ACTION_CANCEL both clear the mode, so each new gesture decides it
                // afresh.
                setMode(false, false, false);
                if (operationListener != null) {
                    operationListener.onScrollEnded();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                setMode(false, false, false);
                if (operationListener != null) {
                    operationListener.onScrollEnded();
                }
                break;
        }

        // Every event, including drags, is also fed to the detector, and its answer becomes the
        // return value.
        return gestureDetector.onTouchEvent(event);
    }

    private void decideMode(final float absDeltaX, final float absDeltaY) {
        if (absDeltaX >= SCROLL_THRESHOLD || absDeltaY >= SCROLL_THRESHOLD) {
            // A horizontal move wins when both axes pass. Example: deltas (30, 90) with downX 100
            // in a 1080 px wide view give brightness; the same drag from downX 700 gives volume. A
            // downX of exactly 0 also gives volume.
            if (absDeltaX >= SCROLL_THRESHOLD) {
                setMode(false, false, true);
            } else if (downX > 0 && (downX < getWidth() * 0.5f)) {
                setMode(true, false, false);
            } else {
                setMode(false, true, false);
            }
        }
    }

    private void setMode(boolean brightness, boolean volume, boolean seek) {
        brightnessMode = brightness;
        volumeMode = volume;
        seekMode = seek;
    }

    private void dispatchScroll(float deltaX, float deltaY, float x, float y) {
        if (seekMode) {
            // Example: a 108 px drag in a 1080 px wide view reports 0.1. Resetting downX
            // afterwards makes each call a step rather than a running total.
            float xScroll = deltaX / getWidth();
            if (operationListener != null) {
                operationListener.onSeek(xScroll);
            }
            downX = x;
        } else if (brightnessMode) {
            // Negated so an upward drag, whose deltaY is negative, reports a positive value.
            float yScroll = -deltaY / getHeight();
            if (operationListener != null) {
                operationListener.onBrightnessScroll(yScroll);
            }
            downY = y;
        } else if (volumeMode) {
            float yScroll = -deltaY / getHeight();
            if (operationListener != null) {
                operationListener.onVolumeScroll(yScroll);
            }
            downY = y;
        }
    }

    public void setOnLiveOperationListener(LiveOperationListener listener) {
        operationListener = listener;
    }
}
