/*
 * Puts a plain WebView, created in code with a generated id, under the pull header, and counts it
 * as ready to pull only when its vertical scroll offset is exactly 0. The nested interface carries
 * over-scroll reports with their deltas, offsets, ranges and limits. Its onScroll passes them
 * unchanged to onScrollChanged, so an implementer writes only that one.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView under a pull header.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    /** Gets a web view's over-scroll requests (see com.gartetor.ui.ScrollWebView). */
    public interface OnWebScrollListener {
        void onScrollChanged(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                             int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

        /** Same as onScrollChanged; the name ScrollWebView calls. */
        default void onScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                              int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            onScrollChanged(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
    }

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context);
        // Gives the web view an id of its own instead of none, since it is not inflated from a
        // layout.
        webView.setId(View.generateViewId());
        return webView;
    }

    @Override
    protected boolean isReadyForPull() {
        // Any scroll below the top, even one pixel, keeps the drag unclaimed, so the touch goes to
        // the page.
        return getRefreshableView().getScrollY() == 0;
    }
}
