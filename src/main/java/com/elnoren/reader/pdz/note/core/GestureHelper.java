package com.elnoren.reader.pdz.note.core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a view's touch events into the gestures of drawing notes: the press, the start of a move,
 * each scroll step, a tap, and the lift (also on cancel).
 */
public class GestureHelper {

    public interface GestureListener {
        boolean onDown(MotionEvent e);

        /** The first scroll step of a press, before its onScroll. */
        void onMoveStart(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onSingleTapUp(MotionEvent e);

        void onUp(MotionEvent e);
    }

    /** A listener that does nothing; override what is needed. */
    public static class GestureAdapter implements GestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onMoveStart(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onUp(MotionEvent e) {
        }
    }

    private final GestureDetector detector;
    private final GestureListener listener;
    private boolean moving;

    public GestureHelper(Context context, final GestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                moving = false;
                listener.onDown(e);
                // The detector must see the press to report later scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!moving) {
                    moving = true;
                    listener.onMoveStart(e1 != null ? e1 : e2);
                }
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTapUp(e);
            }
        });
        this.detector.setIsLongpressEnabled(false);
    }

    /** Feeds one touch event; always consumes it. */
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            moving = false;
            listener.onUp(event);
        }
        return true;
    }
}
