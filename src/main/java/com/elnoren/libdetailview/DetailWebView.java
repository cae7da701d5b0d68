/*
 * A WebView that works inside DetailScrollView. After setDetailScrollView links the two, its
 * touches and vertical over-scroll are routed through a ScrollCoordinator, each content scroll is
 * reported back to the scroll view, and each size change resizes the list's header spacer to
 * match. Its height is measured from the parent's measured height, keeping the incoming measure
 * mode.
 */
package com.elnoren.libdetailview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoren.libdetailview.scroll.ScrollCoordinator;

public class DetailWebView extends WebView {

    public DetailWebView(Context context) {
        this(context, null);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ScrollCoordinator touchHandler;
    private DetailScrollView scrollView;

    public void setDetailScrollView(DetailScrollView scrollView) {
        this.scrollView = scrollView;
        touchHandler = new ScrollCoordinator(scrollView, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setDetailScrollView must have been called before the first size change, since scrollView
        // is used unchecked here.
        scrollView.setHeaderSpacerHeight(h);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        ViewGroup group = (ViewGroup) getParent();
        int height = group.getMeasuredHeight();
        // The parent must be a ViewGroup. A parent measured at 1200 with an AT_MOST spec yields
        // AT_MOST 1200 here.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, height_mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchHandler == null) {
            return super.onTouchEvent(event);
        }
        // When the coordinator returns false, the WebView skips its own handling and reports the
        // event as unhandled.
        boolean up = touchHandler.onTouch(event);
        if (up) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean flag = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        if (touchHandler != null) {
            // The coordinator sees the vertical delta, position, range and touch flag only after
            // super has run, and super's result is returned unchanged.
            touchHandler.onOverScrollBy(deltaY, scrollY, scrollRangeY, isTouchEvent);
        }
        return flag;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollView != null) {
            scrollView.onWebViewScrolled(this);
        }
    }

    public int getScrollRange() {
        // Exposes the protected range so scrollToBottom can compute the last scroll position.
        return super.computeVerticalScrollRange();
    }
}
