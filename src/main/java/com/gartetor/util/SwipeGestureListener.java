/*
 * Recognises a horizontal fling and turns it into a left or right swipe callback. The minimum
 * distance is converted from dp to pixels once, in the constructor. onFling classifies the motion
 * through direction, and subclasses override onSwipeLeft or onSwipeRight to react.
 */
package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mostly horizontal fling of at least 80dp into {@link #onSwipeRight()} or {@link #onSwipeLeft()}.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final float MIN_DISTANCE_DP = 80f;

    private final int minDistance;

    public SwipeGestureListener(Context context) {
        // Pixels depend on screen density, so the 80dp threshold is fixed here for the context's
        // display.
        this.minDistance = DensityUtils.dp2px(context, MIN_DISTANCE_DP);
    }

    /** -1 for a left swipe, 1 for a right one, 0 for none. */
    static int direction(MotionEvent e1, MotionEvent e2, int minDistance) {
        if (e1 == null || e2 == null) {
            return 0;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A swipe must move at least minDistance sideways and at least twice as far sideways as
        // vertically. For example, with dx=200 and dy=120, 200 < 240, so the result is 0.
        if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)) {
            return 0;
        }
        return dx > 0 ? 1 : -1;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int d = direction(e1, e2, minDistance);
        if (d > 0) {
            return onSwipeRight();
        }
        if (d < 0) {
            return onSwipeLeft();
        }
        // Returning false leaves the fling unconsumed for other handlers.
        return false;
    }

    /**
     * The default does nothing and reports the swipe as not handled.
     */
    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }
}
