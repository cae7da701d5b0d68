/*
 * Footer for a topic list with three rows: load more, loading, and a publish hint. updateFooter
 * shows at most one of them, based on hasMore and a hint flag, and collapses the footer to zero
 * height when none applies. Tapping load more calls showLoading, which marks the footer as loading
 * and asks the listener to fetch more. The host should then call updateFooter or reset to return
 * to idle.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class ViewMyTopicListFooter extends RelativeLayout {

    /**
     * Values returned by getState. A host can check for STATE_LOADING to avoid starting a second
     * fetch.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    private int state;
    private Context context;
    private View footerView;
    private int footerHeight;

    private RelativeLayout loadMoreLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout publishHintLayout;

    private TopicListFooterListener listener;
    /**
     * Saved by updateFooter, and read when load more is tapped and when reset runs.
     */
    private boolean hasMore;

    public ViewMyTopicListFooter(Context context) {
        super(context);
        init(context);
    }

    public ViewMyTopicListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewMyTopicListFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(
                R.layout.my_topic_list_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
        bindViews(footerView);
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        footerHeight = getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        setOnClickListener(null);
    }

    private void bindViews(View footerView) {
        loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rlLoadMore);
        loadMoreLayout.setVisibility(View.GONE);
        loadMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Does nothing unless a listener is set and more items are available.
                    if (!hasMore()) {
                        return;
                    }
                    showLoading();
                }
            }
        });
        loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rlLoading);
        loadingLayout.setVisibility(View.GONE);
        publishHintLayout = (RelativeLayout) footerView.findViewById(R.id.rlPublishHint);
        publishHintLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the last hasMore value but drops the publish hint. With no more items, the footer
     * collapses to zero height.
     */
    public void reset() {
        state = STATE_IDLE;
        updateFooter(hasMore, false);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void updateFooter(boolean hasMore, boolean showPublishHint) {
        this.hasMore = hasMore;
        state = STATE_IDLE;
        // This cast works because the child was added with RelativeLayout parameters in init.
        LayoutParams params = (LayoutParams) footerView
                .getLayoutParams();
        // The height is restored first because an earlier call may have collapsed it to 0.
        params.height = LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(params);
        // For example, (true, any) shows load more, (false, true) shows the hint, and (false,
        // false) hides all rows and sets the height to 0.
        if (hasMore) {
            publishHintLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            if (showPublishHint) {
                publishHintLayout.setVisibility(View.VISIBLE);
            } else {
                publishHintLayout.setVisibility(View.GONE);
                params.height = 0;
                footerView.setLayoutParams(params);
            }
        }
    }

    /**
     * A listener must be set before this is called, because onLoadMore is called without a null
     * check. The state stays loading until updateFooter or reset runs.
     */
    public void showLoading() {
        state = STATE_LOADING;
        loadMoreLayout.setVisibility(View.GONE);
        publishHintLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        listener.onLoadMore();
    }

    public int getState() {
        return state;
    }

    public interface TopicListFooterListener {
        public void onLoadMore();
    }

    public void setTopicListFooterListener(TopicListFooterListener listener) {
        this.listener = listener;
    }
}
