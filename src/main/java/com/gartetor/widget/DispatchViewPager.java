/*
 * A ViewPager with a switch that disables swipe paging: when off, both touch hooks return false
 * without running the pager's own logic.
 */
package com.gartetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be turned off; then touches go to its pages only.
 */
public class DispatchViewPager extends ViewPager {

    private boolean canScroll = true;

    public DispatchViewPager(Context context) {
        super(context);
    }

    public DispatchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager never intercepts, so the events reach the child pages.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, the pager does not consume touches, so they pass back to the parent
        // views.
        return canScroll && super.onTouchEvent(ev);
    }
}
