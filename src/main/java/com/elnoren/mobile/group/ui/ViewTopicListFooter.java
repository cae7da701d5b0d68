/*
 * Footer for a paged topic list that shows one of three rows: load-more, loading, or a publish
 * hint. When none applies, it collapses to zero height. The owner reports paging results through
 * updateLoadState and reset. A tap on the load-more row, or a direct startLoading call, switches
 * to the loading row and asks the ListFooterListener for the next page. state records whether a
 * load is in flight and returns to idle only through reset.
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

public class ViewTopicListFooter extends RelativeLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	private Context context;
	private View contentView;
	private RelativeLayout loadingView;
	private RelativeLayout loadMoreView;
	private RelativeLayout publishHintView;
	private int height;
	private int state;
	private ListFooterListener listener;
	/**
	 * Last value passed to updateLoadState; reset reuses it to rebuild the rows.
	 */
	private boolean hasMore;

	public interface ListFooterListener {
		void onLoadMore();
	}

	public ViewTopicListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ViewTopicListFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTopicListFooter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.topic_list_footer, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(contentView, layoutParams);
		initViews(contentView);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				height = getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// Passing null still marks the footer clickable, so taps on its empty area are consumed
		// with no action.
		setOnClickListener(null);
	}

	private void initViews(View view) {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.rlLoadMore);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Nothing happens without a listener or when hasMore is false, and exit is called
				// before the early return so each enter has a matching exit. state is not checked
				// here because startLoading hides this row while a load runs.
				if (listener != null) {
					if (!isHasMore()) {
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					startLoading();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		loadingView = (RelativeLayout) view.findViewById(R.id.rlLoading);
		loadingView.setVisibility(View.GONE);
		publishHintView = (RelativeLayout) view.findViewById(R.id.rlPublishHint);
		publishHintView.setVisibility(View.GONE);
	}

	public void reset() {
		state = STATE_IDLE;
		// reset passes false for the hint, so with hasMore false the footer collapses rather than
		// showing the publish hint.
		updateLoadState(hasMore, false);
	}

	public int getState() {
		return state;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void updateLoadState(boolean hasMore, boolean showPublishHint) {
		this.hasMore = hasMore;
		// Height goes back to WRAP_CONTENT on every call, undoing an earlier collapse. It is set
		// back to 0 below only when neither more pages nor the hint are shown.
		LayoutParams p = (LayoutParams) contentView.getLayoutParams();
		p.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(p);
		if (hasMore) {
			publishHintView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
			loadMoreView.setVisibility(View.GONE);
			// With no more pages, a true hint flag shows only the publish hint. A false flag hides
			// all three rows and collapses the footer.
			if (showPublishHint) {
				publishHintView.setVisibility(View.VISIBLE);
			} else {
				publishHintView.setVisibility(View.GONE);
				p = (LayoutParams) contentView.getLayoutParams();
				p.height = 0;
				contentView.setLayoutParams(p);
			}
		}
	}

	public void setPublishHint(String hint) {
		((TextView) publishHintView.findViewById(R.id.tvPublishHint)).setText(hint);
	}

	/**
	 * Requires a registered listener, since onLoadMore is called without a null check. The rows
	 * switch to loading before the callback, so a listener that finishes synchronously and calls
	 * updateLoadState or reset leaves its own rows visible.
	 */
	public void startLoading() {
		state = STATE_LOADING;
		loadMoreView.setVisibility(View.GONE);
		publishHintView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	public void setTopicListFooterListener(ListFooterListener listener) {
		this.listener = listener;
	}

}
