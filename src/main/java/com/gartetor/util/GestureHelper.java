package com.gartetor.util;

import android.content.Context;

/**
 * Swipe gestures of a page: a right swipe goes back ({@link #onSwipeBack()}), a left swipe forward
 * ({@link #onSwipeForward()}).
 */
public class GestureHelper extends SwipeGestureListener {

    public GestureHelper(Context context) {
        super(context);
    }

    @Override
    public boolean onSwipeRight() {
        return onSwipeBack();
    }

    @Override
    public boolean onSwipeLeft() {
        return onSwipeForward();
    }

    public boolean onSwipeBack() {
        return false;
    }

    public boolean onSwipeForward() {
        return false;
    }
}
