/*
 * Footer for a paged reply list that shows a load-more text, a loading row, or a no-more text.
 * Tapping anywhere on the footer starts loading through ReplyListFooterListener, but only when
 * more pages exist and no load is in flight. The owner reports the outcome with setLoadMoreEnable
 * and returns state to idle with reset. It never collapses: at the end of the list the no-more row
 * replaces the others.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewTopicReplyListFooter extends RelativeLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	private Context context;
	private View contentView;
	private TextView loadMoreView;
	private RelativeLayout loadingView;
	private TextView noMoreView;
	private int height;
	private int state;
	private ReplyListFooterListener listener;
	private boolean hasMore;

	public interface ReplyListFooterListener {
		void onLoadMore();
	}

	public ViewTopicReplyListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ViewTopicReplyListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTopicReplyListFooter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.topic_reply_list_footer, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(contentView, layoutParams);
		initViews(contentView);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (listener != null) {
					// Taps are ignored while loading or when no more pages exist. exit precedes
					// the early return so the instrumentation calls stay paired.
					if (state == STATE_LOADING || !isHasMore()) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					startLoading();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				height = getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void initViews(View view) {
		loadMoreView = (TextView) view.findViewById(R.id.tvLoadMore);
		loadMoreView.setVisibility(View.GONE);
		loadingView = (RelativeLayout) view.findViewById(R.id.rlLoading);
		loadingView.setVisibility(View.GONE);
		noMoreView = (TextView) view.findViewById(R.id.tvNoMore);
		noMoreView.setVisibility(View.GONE);
	}

	public void reset() {
		state = STATE_IDLE;
		// Re-applies the last hasMore value, so ending a load without a new setLoadMoreEnable call
		// restores the previous row.
		setLoadMoreEnable(hasMore);
	}

	public int getState() {
		return state;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setLoadMoreEnable(boolean hasMore) {
		this.hasMore = hasMore;
		// Clearing the loading and no-more rows first leaves exactly one row visible afterwards:
		// load-more when true, no-more when false.
		loadingView.setVisibility(View.GONE);
		noMoreView.setVisibility(View.GONE);
		if (hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			noMoreView.setVisibility(View.VISIBLE);
		}
	}

	public void setNoMoreText(String text) {
		noMoreView.setText(text);
	}

	/**
	 * Requires a listener, as onLoadMore is called without a null check. The callback runs before
	 * the rows switch, so the loading row is what shows when startLoading returns, even if the
	 * callback already called setLoadMoreEnable.
	 */
	public void startLoading() {
		state = STATE_LOADING;
		listener.onLoadMore();
		loadMoreView.setVisibility(View.GONE);
		noMoreView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void setLoadMoreText(String text) {
		loadMoreView.setText(text);
	}

	public void setTopicReplyListFooterListener(ReplyListFooterListener listener) {
		this.listener = listener;
	}

}
