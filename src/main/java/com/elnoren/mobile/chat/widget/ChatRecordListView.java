package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The message list of a chat: newest at the bottom. With refresh enabled, reaching the top while scrolling asks
 * for older messages (the refresh listener, then the load listener) once, until finishRefresh.
 */
public class ChatRecordListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface LoadListener {
        void onLoad();
    }

    private boolean refreshEnabled;
    private boolean refreshing;
    private OnRefreshListener refreshListener;
    private LoadListener loadListener;
    private OnScrollListener outerScrollListener;

    public ChatRecordListView(Context context) {
        super(context);
        init();
    }

    public ChatRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecordListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    public void enableRefresh() {
        refreshEnabled = true;
    }

    public void disableRefresh() {
        refreshEnabled = false;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Older messages were loaded: the top may ask again. */
    public void finishRefresh() {
        refreshing = false;
    }

    /** True when the last row is fully in view (or the list is empty). */
    public boolean isAtBottom() {
        int count = getCount();
        if (count == 0) {
            return true;
        }
        if (getLastVisiblePosition() < count - 1) {
            return false;
        }
        int lastChild = getChildCount() - 1;
        return lastChild < 0 || getChildAt(lastChild).getBottom() <= getHeight() - getPaddingBottom();
    }

    /** Asks for older messages, unless refresh is off or a request runs. */
    public void startRefresh() {
        if (!refreshEnabled || refreshing) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        if (loadListener != null) {
            loadListener.onLoad();
        }
        if (refreshListener == null && loadListener == null) {
            refreshing = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (firstVisibleItem == 0 && visibleItemCount > 0 && totalItemCount > visibleItemCount) {
            android.view.View first = getChildAt(0);
            if (first != null && first.getTop() >= getPaddingTop()) {
                startRefresh();
            }
        }
    }
}
