/*
 * ViewPager whose swipe paging can be turned off with setNoScroll(true), while setCurrentItem
 * still changes pages from code.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止左右滑动
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so swiping works until setNoScroll is called.
     */
    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.noScroll){
            return super.onTouchEvent(ev);
        }else {
            // Consuming the touch without passing it to ViewPager stops drag paging.
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!noScroll) {
            return super.onInterceptTouchEvent(ev);
        }else
        {
            // Not intercepting lets child pages still get their own touches while paging is off.
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}
