/*
 * Base activity that lets the user swipe the screen away: onCreate inflates a SwipeBackLayout and
 * listens to it, onPostCreate moves the decor view's first child into that layout and adds the
 * layout to the decor view, and a finished swipe runs beforeSwipeFinish and then finishes.
 * setSlideMode switches among locked, free and edge modes.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.SwipeBackLayout;

public class SlideModeActivity extends BaseFragmentActivity implements SwipeBackLayout.SwipeBackListener {
    public static final int MODE_LOCKED = 0;
    public static final int MODE_FREE = 1;
    public static final int MODE_EDGE = 2;

    protected SwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and attached to the window in onPostCreate; setSlideMode
        // checks for null in case it runs before this.
        swipeLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout, null);
        swipeLayout.setSwipeBackListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // wrap takes the content out of the decor view before holding it.
        swipeLayout.wrap(decor.getChildAt(0));
        // Must follow wrap, which removes the content from the decor view first.
        decor.addView(swipeLayout);
    }

    @Override
    public void onSwipeBack() {
        // Subclasses run their own work here; the isFinishing check avoids a second finish call.
        beforeSwipeFinish();

        if (!isFinishing()) {
            finish();
        }
    }

    protected void beforeSwipeFinish() {

    }

    /**
     * MODE_LOCKED only forbids sliding and leaves the screen-edge setting as it was; any value
     * other than the three modes changes nothing.
     */
    public void setSlideMode(int mode) {
        if (swipeLayout == null) {
            return;
        }

        if (mode == MODE_LOCKED) {
            swipeLayout.setForbidSlide(true);
        } else if (mode == MODE_FREE) {
            swipeLayout.setScreenEdge(false);
            swipeLayout.setForbidSlide(false);
        } else if (mode == MODE_EDGE) {
            swipeLayout.setForbidSlide(false);
            swipeLayout.setScreenEdge(true);
        }

    }
}
