/*
 * Stacks a DetailWebView behind a ListView inside a FrameLayout and makes the two scroll as one
 * column. One of the list's headers is a spacer as tall as the web view. On every list scroll, the
 * web view's top margin is set to that spacer's top, so the web view moves with the list and is
 * hidden once the headers scroll out. When the list settles at its top, its remaining fling
 * velocity is handed to the web view. An optional pull-to-refresh header, fed from
 * dispatchTouchEvent only while both views are at their top, shifts the views down by its pull
 * offset.
 */
package com.elnoren.libdetailview;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elnoren.libdetailview.scroll.FlingHelper;
import com.elnoren.libdetailview.util.ListScrollMeasurer;

public class DetailScrollView extends FrameLayout implements AbsListView.OnScrollListener {
    public DetailScrollView(@NonNull Context context) {
        super(context);
    }

    public DetailScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    //=== Overrides ============================================
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with their margins here and then measured again inside
        // super.onMeasure, which also sets this view's own measured size; DetailWebView reads that
        // size from its parent when it measures.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private ListView listView;
    private DetailWebView webView;
    private View headerSpacer;

    private RefreshHeaderView pullHeaderView;

    @Override
    protected void onFinishInflate() {
        // Inflation must supply a child that is both a DetailMarker and a ListView, plus a
        // DetailWebView child; if either is missing, the calls after the loop fail.
        super.onFinishInflate();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof DetailMarker) {
                detailListView = (DetailMarker) child;
                listView = (ListView) detailListView;
            } else if (child instanceof DetailWebView) {
                webView = (DetailWebView) child;
                // Linking the web view here gives it its ScrollCoordinator and lets its size and
                // scroll changes call back into this view.
                webView.setDetailScrollView(this);
            }
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        // The helper is built on the list, so the velocity read in onScrollStateChanged is the
        // list's.
        scrollTracker = new FlingHelper(listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        createRefreshHeader();

        // Must run after listView is found, because it adds the spacer to the list and registers
        // this view as the list's scroll listener.
        addHeaderSpacer();

        // Swallow long clicks that follow a scroll too closely
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long click. For example, a press 300 ms after the
                // last onWebViewScrolled is consumed, while one 600 ms after is left unconsumed.
                return SystemClock.uptimeMillis() - lastScrollTime < 500L;
            }
        });
    }

    public void setHeaderSpacerHeight(int height) {
        // The cast holds only after addHeaderSpacer has given the spacer AbsListView params.
        // DetailWebView calls this with its new height, so the spacer reserves exactly the web
        // view's height in the list.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();
        layoutParams.height = height;
        headerSpacer.setLayoutParams(layoutParams);
    }

    private void addHeaderSpacer() {
        headerSpacer = new View(getContext());
        // The spacer starts 1 px tall until the web view's first size change resizes it.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 1);
        headerSpacer.setLayoutParams(layoutParams);
        listView.addHeaderView(headerSpacer);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the list stops while unable to scroll further up, a positive velocity is passed to
        // the web view negated, so the web view keeps flinging toward its own top. The end
        // callback fires on every idle state.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (!canListScrollVertically(-1)) {
                int velocity = scrollTracker.getCurrentVelocity();
                if (velocity > 0) {
                    webView.flingScroll(0, -velocity);
                }
            }
            if (scrollingListener != null) scrollingListener.onScrollEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While a header is the first visible item, the web view follows the spacer: a spacer top
        // of -200 puts the web view 200 px above this view's top, and any pull offset is added on
        // top of that.
        if (firstVisibleItem < listView.getHeaderViewsCount()) {
            webView.setVisibility(View.VISIBLE);
            if (pullHeaderView.pullOffset > 0) {
                setWebViewScrollY(headerSpacer.getTop() + pullHeaderView.pullOffset);
            } else {
                setWebViewScrollY(headerSpacer.getTop());
            }
        } else {
            webView.setVisibility(View.GONE);
        }
        // Records the scroll time and may report a scroll start, even when the list moved but the
        // web view did not.
        onWebViewScrolled(listView);
    }

    private DetailMarker detailListView;

    public ListView getListView() {
        return listView;
    }

    public void setScrollOffset(int offset) {
        this.scrollTracker.fling(offset);
    }

    private FlingHelper scrollTracker;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("DetailWebView", "onScrollViewSizeChanged:" + h);
    }

    /**
     * Direction -1 (DIRECTION_UP) asks whether content can still move toward its top. Before
     * inflation the view is null and the answer is false.
     */
    public boolean canListScrollVertically(int direction) {
        if (listView != null) {
            return listView.canScrollVertically(direction);
        }
        return false;
    }

    public boolean canWebViewScrollVertically(int direction) {
        if (webView != null) {
            return webView.canScrollVertically(direction);
        }
        return false;
    }

    protected boolean refreshEnabled;

    public void setOnRefreshListener(RefreshHeaderView.RefreshListener listener) {
        // A null listener only disables pulling; a header that is already attached stays in place.
        if (listener != null) {
            refreshEnabled = true;
            attachRefreshHeader();
            pullHeaderView.setRefreshListener(listener);
        } else {
            refreshEnabled = false;
        }
    }

    public void finishRefresh() {
        pullHeaderView.onRefreshComplete();
        // Recomputes the layout so that, once the header's offset is back to zero, the margins are
        // reset and the header is hidden.
        updatePullLayout();
    }

    private void attachRefreshHeader() {
        // The parent check keeps repeated listener calls from adding the header twice. Added last,
        // it is drawn above the list and the web view.
        if (pullHeaderView.getParent() == null) {
            pullHeaderView.setVisibility(View.GONE);
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(pullHeaderView, params);
        }
    }

    private void createRefreshHeader() {
        pullHeaderView = new RefreshHeaderView(getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (refreshEnabled) {
            // Pulling is allowed only when neither view can scroll up any further. Every event
            // still reaches the header so it can track the gesture, and while the offset is
            // positive the event is consumed instead of reaching the children.
            boolean pull = !canListScrollVertically(-1) && !canWebViewScrollVertically(-1);
            pullHeaderView.handleTouch(ev, pull);
            if (pull && updatePullLayout()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean updatePullLayout() {
        if (pullHeaderView.pullOffset > 0) {
            pullHeaderView.setVisibility(VISIBLE);
            MarginLayoutParams mlp = (MarginLayoutParams) pullHeaderView.getLayoutParams();
            // With headerHeight 120 and pullOffset 50, the header's top margin is -70, so its
            // lower 50 px show, and the list and web view both move down by 50.
            mlp.topMargin = pullHeaderView.pullOffset - pullHeaderView.headerHeight;
            pullHeaderView.setLayoutParams(mlp);

            mlp = (MarginLayoutParams) listView.getLayoutParams();
            mlp.topMargin = pullHeaderView.pullOffset;
            listView.setLayoutParams(mlp);

            setWebViewScrollY(pullHeaderView.pullOffset);

            Log.i("DetailScrollView", "refreshHeaderView.pullHeight:" + pullHeaderView.pullOffset);
            return true;
        } else {
            ((MarginLayoutParams) listView.getLayoutParams()).topMargin = 0;
            ((MarginLayoutParams) webView.getLayoutParams()).topMargin = 0;
            pullHeaderView.setVisibility(GONE);
            // Returning false lets the touch reach the children as usual.
            return false;
        }
    }

    private OnScrollingListener scrollingListener;
    public static final int DIRECTION_UP = -1;
    public static final int DIRECTION_DOWN = 1;

    private long lastScrollTime = 0;

    public void setOnScrollingListener(OnScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    public void onWebViewScrolled(View view) {
        lastScrollTime = SystemClock.uptimeMillis();
        // Combines the web view's content scroll with its margin offset: scrollY 300 with
        // topMargin -200 gives 500. A start is reported only when this value differs from the
        // previous call's value, which begins at 0.
        final int scrollSpaceY = webView.getScrollY() - getWebViewTop();
        if (scrollingListener != null && lastOffset != scrollSpaceY) {
            scrollingListener.onScrollStart(view);
        }
        lastOffset = scrollSpaceY;
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
        listView.setSelectionFromTop(0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void scrollToBottom() {
        // Positions the list at the first item after its headers, so the spacer scrolls away.
        listView.setSelectionFromTop(listView.getHeaderViewsCount(), 0);
        int targetY = webView.getHeight() - webView.getPaddingTop() - webView.getPaddingBottom();
        // Scrolls so that the last screen of content fills the web view: a range of 3000 with a
        // height of 800 and no padding gives 2200.
        int scrollY = webView.getScrollRange() - targetY;
        webView.scrollTo(0, scrollY);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private int lastOffset;

    //===================Measure max scroll y==================

    public int getMaxScrollY() {
        try {
            return ListScrollMeasurer.getMaxScrollY(listView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setWebViewScrollY(int scrollY) {
        MarginLayoutParams mlp = (MarginLayoutParams) webView.getLayoutParams();
        // Despite the name, this moves the whole web view by its top margin; its content scroll is
        // left unchanged.
        mlp.topMargin = scrollY;
        webView.setLayoutParams(mlp);
    }

    public int getWebViewTop() {
        // Reports the top margin set by setWebViewScrollY, not the laid-out top.
        return ((MarginLayoutParams) webView.getLayoutParams()).topMargin;
    }

}
