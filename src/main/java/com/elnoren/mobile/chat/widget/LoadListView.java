package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * A paged list with a search row that can head it (headerView, added by addHeader), a tip shown while it is
 * empty and a "please wait" text over it while the screen works.
 */
public class LoadListView extends FrameLayout {

    /** The paged list, with the footer calls the chat pickers make. */
    public static class PageListView extends PullToRefreshAndLoadListView {

        public PageListView(Context context) {
            super(context);
        }

        public PageListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean hasMoreData() {
            return isHasMoreData();
        }

        public void showLoadMoreFooter(boolean enable, String text) {
            updateFooter(enable, text);
        }
    }

    public View headerView;
    private final PageListView listView;
    private final TextView emptyTipView;
    private final TextView loadingView;
    private boolean showEmptyTip;
    private boolean headerAdded;

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new PageListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyTipView = new TextView(context);
        emptyTipView.setGravity(Gravity.CENTER);
        emptyTipView.setVisibility(GONE);
        addView(emptyTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new TextView(context);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(0x88000000);
        loadingView.setTextColor(0xffffffff);
        loadingView.setVisibility(GONE);
        loadingView.setClickable(true);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerView = new SearchBar(context);
    }

    public PageListView getListView() {
        return listView;
    }

    /** Puts the search row at the head of the list, once. */
    public void addHeader() {
        if (!headerAdded) {
            listView.addHeaderView(headerView);
            headerAdded = true;
        }
    }

    /** Whether the list shows the tip when it is empty, and the tip's text (none keeps the last). */
    public void setEmptyTip(boolean show, String text) {
        showEmptyTip = show;
        if (text != null) {
            emptyTipView.setText(text);
        }
        if (!show) {
            emptyTipView.setVisibility(GONE);
        }
    }

    /** The adapter's rows changed: the list shows them again, and the tip when there are none. */
    public void updateEmptyState(Adapter adapter) {
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        boolean empty = adapter == null || adapter.getCount() == 0;
        emptyTipView.setVisibility(showEmptyTip && empty ? VISIBLE : GONE);
    }

    public void showLoadingText(String text) {
        loadingView.setText(text);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoadingText() {
        loadingView.setVisibility(GONE);
    }
}
