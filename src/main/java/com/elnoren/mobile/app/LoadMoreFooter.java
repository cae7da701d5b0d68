/*
 * A footer view for SwipeRecyclerView that shows a spinner and a hint line and turns taps into
 * load-more requests. onWaitToLoadMore stores the listener, onLoading marks a load in progress,
 * and onLoadFinish records hasMore and returns to normal. onLoadError only clears the loading
 * state. onClick forwards a tap only when the stored state allows another load, and the extra
 * public methods forward to these calls under other names.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class LoadMoreFooter extends RelativeLayout implements View.OnClickListener, SwipeRecyclerView.LoadMoreView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    private View contentView;
    private ProgressBar progressBar;
    private TextView hintView;

    private int status;
    /**
     * Starts false, so taps do nothing until onLoadFinish reports more data.
     */
    private boolean hasMore;

    private SwipeRecyclerView.LoadMoreListener loadMoreListener;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view itself, makes the whole footer clickable, and starts with
     * the spinner hidden and the "has more" hint showing.
     */
    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.footer_load_more, this);
        setOnClickListener(this);

        contentView = findViewById(R.id.content_view);

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(GONE);

        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLoading() {
        status = STATE_LOADING;

        progressBar.setVisibility(VISIBLE);
        hintView.setText(R.string.public_list_loading_hint);
    }

    /**
     * The empty flag is not used. With hasMore true, the content is shown again with the "has
     * more" hint; with false, only the hint changes to "no more" and visibility is left as it was.
     */
    @Override
    public void onLoadFinish(boolean empty, boolean hasMore) {
        status = STATE_NORMAL;
        this.hasMore = hasMore;

        progressBar.setVisibility(GONE);
        if (hasMore) {
            hintView.setText(R.string.public_list_has_more_hint);
            showContent();
        } else {
            hintView.setText(R.string.public_list_no_more_hint);
        }
    }

    /**
     * Only stores the listener and resets the spinner and hint; status and hasMore are unchanged.
     */
    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener target) {
        loadMoreListener = target;
        progressBar.setVisibility(GONE);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    /**
     * The spinner and hint are left as they were; only status changes.
     */
    @Override
    public void onLoadError(int errorCode, String msg) {
        // Loading has ended, so a tap may request the page again.
        status = STATE_NORMAL;
    }

    // Names callers use for the calls above.
    public void showLoading() {
        onLoading();
    }

    public void loadFinish(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    public void loadMoreFinish(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    public void setLoadFinish(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    public void setLoadState(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    public void showFooter() {
        showContent();
    }

    public void hideFooter() {
        hideContent();
    }

    /**
     * Checks only the content view, not the separate visibility of the hint text.
     */
    public boolean isFooterShown() {
        return contentView.getVisibility() == VISIBLE;
    }

    public boolean isFooterVisible() {
        return isFooterShown();
    }

    public boolean isLoading() {
        return status == STATE_LOADING;
    }

    /**
     * Changes only the hint view, independently of the content view that showFooter and hideFooter
     * toggle.
     */
    public void showFooterText() {
        hintView.setVisibility(VISIBLE);
    }

    public void hideFooterText() {
        hintView.setVisibility(GONE);
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored before any listener arrives, while a page is loading or once hasMore is false.
        if (loadMoreListener != null && isHasMore() && status != STATE_LOADING) {
            loadMoreListener.onLoadMore();
        }
    }
}
