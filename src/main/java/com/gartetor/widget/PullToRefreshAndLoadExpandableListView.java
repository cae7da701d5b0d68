/*
 * Adds a load-next-page footer to the pull-to-refresh expandable list. Scroll callbacks from the
 * base class record how many rows are visible and where the visible range ends. When scrolling
 * comes to rest on the last row, hasMoreData is set and no load is running, the footer shows a
 * spinner and OnLoadNextPageListener is called. The caller ends each load with updateFooter or
 * hideLoadingFooter. These clear loadingMore and set the footer text, and 300 ms later they ask
 * for another page if the list end is still near. hasMoreData starts false, so nothing loads until
 * setHasMoreData(true).
 */
package com.gartetor.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ThemeUtil;

public class PullToRefreshAndLoadExpandableListView extends PullToRefreshExpandableListView {

    private View footerView;
    private View waitMoreLayout;
    private View loadingProgress;
    private TextView loadingText;
    private int footerHeight;


    private OnLoadNextPageListener loadNextPageListener;
    private int visibleCount;
    private int totalCount;
    private boolean loadingMore;
    private boolean hasMoreData;

    // 最后一项的索引
    private int lastVisibleIndex;

    /**
     * Bound to the looper of the thread that constructs the view; updateFooter's delayed check
     * runs there.
     */
    private Handler handler = new Handler();

    public PullToRefreshAndLoadExpandableListView(Context context) {
        this(context, null);
    }

    public PullToRefreshAndLoadExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateHeaderState();
    }

    public PullToRefreshAndLoadExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateHeaderState();
    }

    /**
     * Inflates the load-more footer without a parent, finds its parts and adds it to the list.
     */
    private void updateHeaderState() {
        footerView = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_footer_common, null);
        waitMoreLayout = footerView.findViewById(R.id.rlWaitMore);
        loadingProgress =  footerView.findViewById(R.id.head_progressBar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        setFooterEnabled(true);
    }

    public void setFooterEnabled(boolean enable) {
        if (enable) {
            // Adds the footer only while the list has no footer at all, so repeated calls do not
            // add it twice.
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
        // Counts include header and footer rows: with 20 rows and 8 on screen this is true.
        return totalCount > visibleCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // One past the last visible position. For example, first 12 plus 8 visible gives 20, which
        // equals totalCount only when the last row, the footer, is on screen.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;

        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (totalCount == lastVisibleIndex) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (hasMoreData && !loadingMore) {
                    // Set before the callback so another idle event at the bottom cannot request
                    // the same page again.
                    loadingMore = true;
                    footerView.setVisibility(VISIBLE);
                    loadingProgress.setVisibility(VISIBLE);
                    loadingText.setText(R.string.loading);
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
        // Clears the in-progress flag first. Each load has to end with this call or
        // hideLoadingFooter, or the bottom check in onScrollStateChanged stays blocked.
        loadingMore = false;
        if (enable) {
            // Shows the footer only when the list overflows the screen: some rows are laid out,
            // fewer than the total, and not just header and footer rows. With 30 items and 9
            // children it shows; when every row fits, it is hidden.
            if(getChildCount()<getCount() && getChildCount()!=0 && getChildCount()!=(getHeaderViewsCount()+getFooterViewsCount())){
                footerView.setVisibility(VISIBLE);
                loadingProgress.setVisibility(GONE);
                // An explicit non-blank text wins, then the loading text while more data remains,
                // then the list-end text.
                if (!StringUtils.isBlank(text)) {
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts rows between the end of the list and the last visible one. For example,
                // 20 items with last visible position 17 gives 3, which is under 5, so the next
                // page is requested without the user scrolling. Several queued checks still
                // request only once, because the first one sets loadingMore.
                int lastVisiblePosition = getCount() - getLastVisiblePosition();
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

    public void setThemeMode(int mode) {
        if(footerView!=null && loadingText!=null) {
            loadingText.setTextColor(ThemeUtil.getThemeColor(getContext(), R.color.CommentTextColor, mode));
            waitMoreLayout.setBackgroundResource(ThemeUtil.getThemeResId(getContext(),R.color.background,mode));
            setTopTextColor(ThemeUtil.getThemeColor(getContext(), R.color.CommentTextColor, mode));
        }
    }

    public void hideWaitMore() {
        waitMoreLayout.setVisibility(GONE);
    }

    public interface OnLoadNextPageListener {
        public void onLoadNextPage();
    }
}
