/*
 * Row root that SwipeListView checks at each touch down: a row that is not slideable is not
 * swiped, and the touch goes to normal list handling.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row root for a SwipeListView; a row that is not slideable does not swipe open.
 */
public class ViewSwipeListItem extends FrameLayout {

    private boolean slideable = true;

    public ViewSwipeListItem(Context context) {
        super(context);
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        // Switching sliding off also snaps an open row back to scroll 0 at once.
        if (!slideable) {
            scrollTo(0, 0);
        }
    }

    public boolean isSlideable() {
        return slideable;
    }
}
