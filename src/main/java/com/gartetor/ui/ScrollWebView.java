/*
 * A WebView that hands every overScrollBy call to an optional listener before letting WebView
 * handle it, so a pull-to-refresh container can follow scroll deltas and positions. The listener
 * lives in one field that setOnScrollListener replaces.
 */
package com.gartetor.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.gartetor.refresh.PullToRefreshWebView;

public class ScrollWebView extends WebView {

    private PullToRefreshWebView.OnWebScrollListener scrollListener;

    public interface OnScrollListener {
        void onScroll(
                int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument WebView constructor exists only from API 21, so callers must check the
     * version before using it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The listener only observes the raw arguments; it cannot change them or the returned
        // value.
        if (scrollListener != null) {
            scrollListener.onScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        // Returns true when WebView clamped the scroll to its range, as View.overScrollBy does.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Passing null stops the callbacks, since overScrollBy skips a null listener.
     */
    public void setOnScrollListener(PullToRefreshWebView.OnWebScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public float getScaleY() {
        return super.getScaleY();
    }
}
