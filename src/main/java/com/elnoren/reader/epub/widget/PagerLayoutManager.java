/*
 * Lets a RecyclerView's horizontal and vertical scrolling be switched off separately, by gating
 * LinearLayoutManager's scroll checks with two flags that both start enabled.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * 可分别禁用水平和垂直滚动的LinearLayoutManager
 */
public class PagerLayoutManager extends LinearLayoutManager {
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;

    public PagerLayoutManager(Context context) {
        super(context);
    }

    public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PagerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        horizontalScrollEnabled = enabled;
    }

    /**
     * 同时设置水平和垂直方向是否可滚动
     */
    public void setScrollEnabled(boolean enabled) {
        horizontalScrollEnabled = enabled;
        verticalScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // When the flag is on, LinearLayoutManager still decides and allows only its own
        // orientation; when it is off, drags along this axis don't scroll.
        if (horizontalScrollEnabled) {
            return super.canScrollHorizontally();
        } else {
            return false;
        }
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        verticalScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // The same gate for the vertical axis. The flag is read on each query, so a change applies
        // to the next scroll.
        if (verticalScrollEnabled) {
            return super.canScrollVertically();
        } else {
            return false;
        }
    }
}
