package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * The feed lists' pull-to-refresh, load-next-page list, under the names the feed fragments call
 * its steps by: finishing a refresh or a page load, and asking whether one is under way.
 */
public class FloatListView extends PullToRefreshAndLoadListView {

    public FloatListView(Context context) {
        super(context);
    }

    public FloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The search bar sits above the list's items as its first header. */
    public void addSearchHeader(View searchBar) {
        addHeaderView(searchBar);
    }

    public void enableLoadNextPage() {
        enableLoadMore();
    }

    /** Ends a refresh and a page load in progress. */
    public void finishLoad() {
        reset();
    }

    public void finishLoadNextPage() {
        onLoadComplete();
    }

    /** Ends a refresh and a page load and shows the footer's state (text, if any). */
    public void finishLoading(boolean enable, String text) {
        onRefreshComplete();
        updateFooter(enable, text);
    }

    public void finishRefresh(boolean enable, String text) {
        finishLoading(enable, text);
    }

    public void loadFinish(boolean enable, String text) {
        finishLoading(enable, text);
    }

    public void showLoadResult(boolean enable, String text) {
        finishLoading(enable, text);
    }

    public void refreshComplete() {
        onRefreshComplete();
    }

    public void resetFooter() {
        onLoadComplete();
    }

    public void resetState() {
        reset();
    }

    /** Pulls the list to refresh as if the user had. */
    public void refresh() {
        startRefresh();
    }

    /** Position of the first visible row, headers counted. */
    public int getFirstItemIndex() {
        return getFirstVisiblePosition();
    }

    /** Whether the refresh header is showing (a refresh is under way). */
    public boolean isHeaderShown() {
        return isRefreshing();
    }

    /** Whether the load-more footer is loading a page. */
    public boolean isFooterShown() {
        return isLoadingMore();
    }

    public boolean isLoadingNextPage() {
        return isLoadingMore();
    }

    /** No further page is to be loaded. */
    public boolean isLastPage() {
        return !isHasMoreData();
    }

    /**
     * Day or night mode: the list takes its colours from the theme's resources, so it only needs
     * to redraw.
     */
    public void setThemeMode(int mode) {
        invalidateViews();
    }
}
