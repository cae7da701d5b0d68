/*
 * Adds a load-more footer to the pull-to-refresh list. When a scroll comes to rest with the last
 * item on screen and hasMoreData is set, the footer shows its loading state and
 * OnLoadNextPageListener is called once, guarded by loadingMore. The owner ends the page load
 * through updateFooter or one of its aliases. That clears loadingMore, sets the footer to a given
 * text, a loading label or an end-of-list label, and 300 ms later asks for another page if the
 * list is within five rows of its end. onScroll keeps the counts both checks read.
 */
package com.gartetor.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gartetor.R;

public class PullToRefreshAndLoadListView extends PullToRefreshListView {

    /**
     * Inflated once in initFooter; hidden with GONE rather than removed, so it keeps its place in
     * the list.
     */
    private View footerView;
    private View waitMoreLayout;
    private View loadingProgress;
    private TextView loadingText;
    private int footerHeight;


    private OnLoadNextPageListener loadNextPageListener;
    /**
     * Counts from the latest onScroll; isContentScrollable and the end-of-list check read them.
     */
    private int visibleCount;
    private int totalCount;
    /**
     * True from the moment a next page is asked for until updateFooter or reset clears it; blocks
     * a second request while one is running.
     */
    private boolean loadingMore;
    /**
     * Set only through setHasMoreData and false at first, so no page is asked for until the owner
     * sets it.
     */
    private boolean hasMoreData;

    // 最后一项的索引
    private int lastVisibleIndex;

    /**
     * Bound to the looper of the thread that builds the view; the delayed next-page check posted
     * by updateFooter runs there.
     */
    private Handler handler = new Handler();

    public PullToRefreshAndLoadListView(Context context) {
        this(context, null);
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter();
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter();
    }

    /** Builds the load-more footer and adds it. */
    public void initFooter() {
        // The method is public, so this guard keeps a repeat call from inflating and adding a
        // second footer.
        if (footerView != null) {
            return;
        }
        footerView = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_footer_common, null);
        waitMoreLayout = footerView.findViewById(R.id.rlWaitMore);
        loadingProgress =  footerView.findViewById(R.id.head_progressBar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        footerView.setVisibility(GONE); // shown by a page load or updateFooter, not by a list that loads no pages
        // Adds the footer right away, but only if the list has no footer yet.
        setFooterEnabled(true);
    }

    public void setFooterEnabled(boolean enable) {
        if (enable) {
            // Counts any footer, so if another footer is already in the list this one is not
            // added.
            if (getFooterViewsCount() == 0) {
                addFooterView(footerView);
            }
            setFooterDividersEnabled(false);
        } else {
            removeFooterView(footerView);
            setFooterDividersEnabled(true);
        }
    }

    public boolean isContentScrollable() {
        // True when the latest onScroll reported more items, headers and footers included, than
        // are on screen, e.g. 20 in all with 8 visible.
        return totalCount > visibleCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // One past the last visible position; it equals totalCount when the last item, the footer,
        // is on screen, e.g. first 12 with 8 visible gives 20 against a total of 20.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;

        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // The request fires only when a scroll settles at the end, not while flinging past it.
        if (totalCount == lastVisibleIndex) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (hasMoreData && !loadingMore) {
                    // Set before the listener call so a repeated idle event cannot ask twice.
                    loadingMore = true;
                    footerView.setVisibility(VISIBLE);
                    loadingProgress.setVisibility(VISIBLE);
                    loadingText.setText(R.string.loading);
                    // With no listener set, loadingMore stays true until updateFooter or reset
                    // clears it.
                    if (loadNextPageListener != null) {
                        loadNextPageListener.onLoadNextPage();
                    }
                }
            }
        }
    }

    public void hideLoadingFooter() {
        updateFooter(false, null);
    }

    public void updateFooter(boolean enable, String text) {
        // Cleared first, so every call ends a page load whatever enable is.
        loadingMore = false;
        if (enable) {
            // The footer shows only when the rows overflow the screen: fewer child views than
            // items, at least one child, and the children are not exactly as many as the headers
            // plus footers. With 30 items and 10 on screen it shows; with all items on screen it
            // is hidden.
            if(getChildCount()<getCount() && getChildCount()!=0 && getChildCount()!=(getHeaderViewsCount()+getFooterViewsCount())){
                footerView.setVisibility(VISIBLE);
                loadingProgress.setVisibility(GONE);
                // A given text wins when it has any non-space character; otherwise the label
                // follows hasMoreData.
                if (!TextUtils.isEmpty(text) && text.trim().length() > 0) {
                    loadingText.setText(text);
                } else if (hasMoreData) {
                    loadingText.setText(R.string.loading);
                } else {
                    loadingText.setText(getContext().getString(R.string.list_end));
                }
            } else {
                footerView.setVisibility(GONE);
            }
        } else {
            footerView.setVisibility(GONE);
        }
        // Checks again after 300 ms, once new rows have had time to lay out, and asks for the next
        // page without a scroll when the end is close.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Items between the last visible position and the end: with 40 items and the last
                // visible at 37 this is 3, under 5, so another page is asked for.
                int lastVisiblePosition = getCount() - getLastVisiblePosition();
                // Unlike the scroll path, this request leaves the footer as updateFooter set it.
                if (hasMoreData && !loadingMore && (loadNextPageListener != null) && lastVisiblePosition < 5) {
                    loadingMore = true;
                    loadNextPageListener.onLoadNextPage();
                }
            }
        }, 300);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public OnLoadNextPageListener getLoadNextPageListener() {
        return loadNextPageListener;
    }

    public void setLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    public void setFooterTextColor(int color) {
        loadingText.setTextColor(color);
    }

    public void setFooterBackgroundResource(int resId) {
        waitMoreLayout.setBackgroundResource(resId);
    }

    /**
     * Hides only the inner layout; the footer view itself keeps its visibility and place.
     */
    public void hideWaitMore() {
        waitMoreLayout.setVisibility(GONE);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void loadComplete(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void setFooterFinished(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void setLoadFinished(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void onLoadNextPageComplete(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void setLoadResult(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void updateLoadState(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void setFooterState(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void setFooterVisible(boolean enable, String text) {
        updateFooter(enable, text);
    }

    /** Same as {@link #updateFooter(boolean, String)}. */
    public void showFooter(boolean enable, String text) {
        updateFooter(enable, text);
    }

    public void showFooter(boolean enable) {
        updateFooter(enable, null);
    }

    public void loadNextPageComplete(boolean enable) {
        updateFooter(enable, null);
    }

    /** Ends a page load and shows the footer's state. */
    public void onLoadComplete() {
        updateFooter(true, null);
    }

    /** Same as {@link #onLoadComplete()}. */
    public void onLoadNextPageComplete() {
        updateFooter(true, null);
    }

    /** Same as {@link #onLoadComplete()}. */
    public void onLoadMoreComplete() {
        updateFooter(true, null);
    }

    /** Same as {@link #onLoadComplete()}. */
    public void completeLoadMore() {
        updateFooter(true, null);
    }

    /** Same as {@link #hideLoadingFooter()}. */
    public void hideFooter() {
        hideLoadingFooter();
    }

    /** Same as {@link #hideLoadingFooter()}. */
    public void hideFooterView() {
        hideLoadingFooter();
    }

    /** Same as {@link #hideLoadingFooter()}. */
    public void hideLoadMore() {
        hideLoadingFooter();
    }

    /** Off hides the load-more footer; whether a next page is asked for is setHasMoreData's. */
    public void setLoadMoreEnabled(boolean enabled) {
        if (!enabled) {
            hideLoadingFooter();
        }
    }

    /** Shows the load-more footer's state, text (if any) first; whether a next page is asked for is setHasMoreData's. */
    public void setLoadMoreEnabled(boolean enabled, String text) {
        // Always passes true, so the footer state is refreshed for either value of enabled.
        updateFooter(true, text);
    }

    public void enableLoadMore() {
        setLoadMoreEnabled(true);
    }

    /** Makes sure the load-more footer is in the list. */
    public void initLoadMore() {
        setFooterEnabled(true);
    }

    public void setFooterBackground(int color) {
        // Colours the whole footer, while setFooterBackgroundResource sets only the inner layout.
        footerView.setBackgroundColor(color);
    }

    public void setFooterPaddingBottom(int bottom) {
        // Keeps the other three paddings and replaces only the bottom.
        footerView.setPadding(footerView.getPaddingLeft(), footerView.getPaddingTop(), footerView.getPaddingRight(), bottom);
    }

    /** Ends any refresh or page load in progress. */
    public void reset() {
        // onRefreshComplete also stamps the update time, so it is called only while a refresh
        // runs.
        if (isRefreshing()) {
            onRefreshComplete();
        }
        // The footer is left as it is; only the guard is cleared, so the next scroll to the end
        // can ask again.
        loadingMore = false;
    }

    /** Puts the pull header back in its hidden start state. */
    public void setupList() {
        // Resets the pull state and the header padding; the header is not added again because
        // initialized is already true.
        initState();
    }

    public interface OnLoadNextPageListener {
        /**
         * Called from a scroll event or from the handler's delayed check; the owner answers with
         * updateFooter or an alias.
         */
        public void onLoadNextPage();
    }

    /**
     * Another name of {@link OnLoadNextPageListener}; implementers override onLoadNextPage or
     * loadNextPage, which the first calls by default.
     */
    public interface LoadNextPageListener extends OnLoadNextPageListener {
        @Override
        default void onLoadNextPage() {
            loadNextPage();
        }

        default void loadNextPage() {
        }
    }
}
