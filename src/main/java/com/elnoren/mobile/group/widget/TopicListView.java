package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.PullToRefreshListView;

/**
 * The pull-to-refresh list of a topic's (or notice's, note's) replies.
 */
public class TopicListView extends PullToRefreshListView {

    public TopicListView(Context context) {
        super(context);
    }

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns pull-to-refresh on.
     */
    public void initPullRefresh() {
        initHeader();
    }

    /**
     * Same as initPullRefresh.
     */
    public void setupRefreshHeader() {
        initHeader();
    }

    /**
     * Ends a refresh that is shown, hiding the header.
     */
    public void hideRefreshHeader() {
        onRefreshComplete();
    }

    public void setCanRefresh(boolean canRefresh) {
        setPullToRefreshEnabled(canRefresh);
    }
}
