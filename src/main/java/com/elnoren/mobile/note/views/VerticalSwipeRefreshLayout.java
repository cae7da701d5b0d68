/*
 * A SwipeRefreshLayout whose scroll-up check can be pointed at a chosen view through
 * setScrollUpChild; without one, the library's own check is used.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollUpChild;

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }

    /**
     * SwipeRefreshLayout starts its refresh gesture only when this returns false. Direction -1
     * asks whether the view can still scroll toward its top. Before Ice Cream Sandwich, a list
     * counts as scrolled when its first visible item is past position 0 or its first child's top
     * sits above the top padding; an empty list counts as at the top.
     */
    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (scrollUpChild instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) scrollUpChild;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    return ViewCompat.canScrollVertically(scrollUpChild, -1) || scrollUpChild.getScrollY() > 0;
                }
            } else {
                return ViewCompat.canScrollVertically(scrollUpChild, -1);
            }
        }
        return super.canChildScrollUp();
    }
}
