/*
 * Hands vertical scrolling between a web view and the ListView held by a DetailScrollView.
 * onOverScrollBy keeps the last few web view scroll steps with their times; when the web view
 * reaches its end mid-scroll, it turns them into an average speed and flings the list with it.
 * onTouch feeds every event to a velocity tracker and moves the list directly by finger travel
 * when scrollView reports the list can scroll up, or when an upward drag finds the web view at its
 * bottom. On release it flings the list with the tracked velocity if such dragging happened.
 */
package com.elnoren.libdetailview.scroll;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.elnoren.libdetailview.DetailScrollView;
import com.elnoren.libdetailview.DetailWebView;

import java.util.LinkedList;

/**
 * 协调控制ListView的滑动
 */
public class ScrollCoordinator {
    private ListView listView;
    private DetailScrollView scrollView;
    private DetailWebView webView;
    /**
     * Set when a move actually shifted the list, so release knows to fling it; cleared on up and
     * cancel.
     */
    private boolean isDragging = false;

    private VelocityTracker velocityTracker;
    private float lastY;
    private LinkedList<ScrollSpeedItem> speedItems;
    private float maxFlingVelocity;

    /**
     * With no web view, canWebViewScroll is always false, so upward drags always go to the list.
     */
    public ScrollCoordinator(DetailScrollView scrollView) {
        this.scrollView = scrollView;
        this.listView = scrollView.getListView();

        init(this.scrollView.getContext());
    }

    public ScrollCoordinator(DetailScrollView scrollView, DetailWebView webView) {
        this.scrollView = scrollView;
        this.webView = webView;
        this.listView = scrollView.getListView();

        init(this.scrollView.getContext());
    }

    private void init(Context context) {
        speedItems = new LinkedList<>();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * 记录webview的滑动距离和时间，在webview滑动到底部不能继续滚动时，
     * 利用记录的速度让scrollView继续滑动
     */
    public void onOverScrollBy(int deltaY, int scrollY, int scrollRangeY, boolean isFling) {
        // The oldest entry is dropped first, so at most the ten latest steps feed the speed
        // estimate.
        if (speedItems.size() >= 10) {
            speedItems.removeFirst();
        }
        Log.i("WebViewHelper", "overScrollBy:deltaY:" + deltaY + " ; scrollY:" + scrollY +
                " ; scrollRangeY:" + scrollRangeY);

        if (scrollY + deltaY < scrollRangeY) {
            // scrollY + deltaY < scrollRange，overScroll不会被触发
            speedItems.add(new ScrollSpeedItem(deltaY, SystemClock.uptimeMillis()));
        } else if (!speedItems.isEmpty()){
            // scrollY + deltaY >= scrollRange，overScroll会被触发
            boolean canScroll = canWebViewScroll(1);

            if (canScroll) {
                // 如果overScroll会被触发并且webview同时还可以向下划动，那么认为这是用户想继续滚动webview内容
                speedItems.add(new ScrollSpeedItem(deltaY, SystemClock.uptimeMillis()));
                return;
            }
            // 如果overScroll会被触发并且webview同时不能再向下划动，那么认为这是用户想滑动ListView
            int deltaYSum = 0;
            for (ScrollSpeedItem item : speedItems) {
                deltaYSum += item.deltaY;
            }
            // Speed spans the first to the last recorded step, and the current step is left out;
            // 120 px over 40 ms gives 120 * 1000 / 40 = 3000 px/s.
            int period = (int) (speedItems.getLast().time - speedItems.getFirst().time);
            speedItems.clear();

            // A single entry or all-zero deltas give no speed, which also avoids dividing by zero.
            if (period > 0 && deltaYSum != 0) {
                int speed = deltaYSum * 1000 / period;

                // The list is flung only when isFling is false.
                if (!canScroll && !isFling) {
                    Log.i("WebViewHelper", "overScrollBy:speed:" + speed + " ;");
                    scrollView.getListView().fling(speed);
                }
            }
        }
    }

    public boolean onTouch(MotionEvent event) {
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                speedItems.clear();
                lastY = event.getRawY();
                break;
            // down接着move先调整listView的位置
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                // Zero marks no previous position, as set after up, so the first move then yields
                // a delta of 0 instead of a jump from 0.
                if (lastY == 0) {
                    lastY = event.getRawY();
                }
                float deltaY = y - lastY;
                lastY = y;

                // && binds before ||, so the list moves if it can scroll up, or if the finger
                // moves up (negative delta) and the web view cannot scroll further down.
                if (scrollView.canListScrollVertically(-1) || deltaY < 0 && !canWebViewScroll(1)) {
                    // 实际偏移量累计到listView上，使得能够继续与ListView之间有联动效果
                    int offset = -(int) deltaY;
                    // Finger delta is negated into list scroll: a 15 px upward move (deltaY -15)
                    // scrolls the list by 15.
                    listView.scrollListBy(offset);
                    Log.i("WebViewHelper", "WebViewHelper.scrollListBy:" + offset);
                    if (deltaY != 0) {
                        isDragging = true;
                    }

                    // false marks a move applied to the list; every other path returns true.
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
                boolean canWebViewScrollUp = canWebViewScroll(1);

                // finger up 之后，判断如果之前dragging过，那么需要按照当前的速度fling一次
                if (!canWebViewScrollUp && isDragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    Log.i("WebViewHelper", "WebViewHelper.onTouchEvent.ACTION_UP......ScrollView.fling:" + -velocityY);
                    // The tracked velocity, capped at the system maximum, is passed with its sign
                    // flipped, so -2000 px/s becomes fling(2000).
                    scrollView.getListView().fling(-(int) velocityY);
                    lastY = 0;
                    isDragging = false;
                    // The tracker is recycled after each gesture, and trackVelocity obtains a new
                    // one on the next event.
                    resetVelocityTracker();
                    return false;
                }

                lastY = 0;
                isDragging = false;
                resetVelocityTracker();

                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                resetVelocityTracker();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * webview顶部或底部临边不能再滚动了返回false,否则返回true
     */
    private boolean canWebViewScroll(int direction) {
        if (webView != null) {
            return webView.canScrollVertically(direction);
        }

        return false;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        MotionEvent velocityEvent = MotionEvent.obtain(event);
        // A copy is moved to raw screen coordinates so velocity is measured against the screen,
        // not affected by the receiving view moving; the copy is recycled at once.
        velocityEvent.setLocation(event.getRawX(), event.getRawY());
        velocityTracker.addMovement(velocityEvent);
        velocityEvent.recycle();
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            return;
        }

        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * One recorded web view scroll step: its delta and its uptime in milliseconds.
     */
    private class ScrollSpeedItem {
        int deltaY;
        long time;

        public ScrollSpeedItem(int deltaY, long time) {
            this.deltaY = deltaY;
            this.time = time;
        }

        @Override
        public String toString() {
            return "SpeedItem{" +
                    "deltaY=" + deltaY +
                    ", time=" + time +
                    '}';
        }
    }
}
