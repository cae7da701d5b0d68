/*
 * Extends ScrollView only to report each scroll offset change to one optional listener after the
 * framework has handled it.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 为了监听ScrollView的滑动，继承ScrollView抛出监听事件
 */

public class GradationScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public GradationScrollView(Context context) {
        super(context);
    }

    public GradationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener gets l and t as the new x and y offsets and oldl and oldt as the previous
        // ones, unchanged.
        if (scrollListener != null) {
            scrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops further callbacks.
     */
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface ScrollListener {
        void onScroll(GradationScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
