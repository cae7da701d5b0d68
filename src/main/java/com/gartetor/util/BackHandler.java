package com.gartetor.util;

import android.content.Context;

/**
 * A right swipe of a page means back: {@link #onBack()}.
 */
public class BackHandler extends SwipeGestureListener {

    public BackHandler(Context context) {
        super(context);
    }

    @Override
    public boolean onSwipeRight() {
        return onBack();
    }

    public boolean onBack() {
        return false;
    }
}
