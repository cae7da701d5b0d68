/*
 * A footer for lists that load rows in pages. It moves between the idle, loading and end states,
 * shows a matching hint, and shows the spinner only while loading. A tap or loadMore() switches to
 * loading and calls the OnLoadMoreListener; the owner must later call showIdle or showEnd to leave
 * that state. setLoadEnable turns paging on or off and collapses the footer's height when off.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BaseFooter extends RelativeLayout {
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_END = 2;

	private int status;
	/**
	 * Stays false until setLoadEnable(true), so loadMore does nothing on a new footer.
	 */
	private boolean loadEnable;
 
	private Context context;
	private View footerView;
	private TextView hintView;
	private ProgressBar progressBar;
	private OnLoadMoreListener loadMoreListener;
	
	/**
	 * These fields are static, so every footer shares one set of hints. Each init overwrites them,
	 * taking the end hint from R.string.list_end.
	 */
	private static String TEXT_LOAD_MORE = "加载更多";
	private static String TEXT_LOADING = "正在努力加载";
	private static String TEXT_END = "没有更多了";
	
	public BaseFooter(Context context) {
		super(context);
		init(context);
	}

	public BaseFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		setHintTexts("加载更多", "正在努力加载", getResources().getString(R.string.list_end));

		// Inflated without a parent and added with match-parent width and wrap-content height.
		// hideFooter and showFooter cast these params.
		footerView = LayoutInflater.from(context).inflate(
				R.layout.common_list_footer, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(footerView, params);

		initViews(footerView);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		
		// This outer click loads only when idle. The inner view's click calls loadMore directly
		// and relies on loadMore's own guard.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (status == STATE_IDLE) {
					loadMore();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	private void setHintTexts(String loadMore, String loading, String end) {
		TEXT_LOAD_MORE = loadMore;
		TEXT_LOADING = loading;
		TEXT_END = end;
	}

	private void initViews(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				loadMore();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		hintView = (TextView) view.findViewById(R.id.tv_hint);

		showIdle();
	}
	
	/**
	 * 控制foot是否可用
	 * @param loadEnable
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		if (loadEnable) {
			showIdle();
			showFooter();
		} else {
			showEnd();
			hideFooter();
		}
    }

	public void loadMore() {
		if (loadEnable) {
			// Both loading and end block a new request, so a second tap during a load is ignored
			// until the owner resets the state.
			if (status == STATE_LOADING || status == STATE_END) {
				return;
			}

			// The state flips before the listener runs, so a listener that calls showIdle or
			// showEnd synchronously is not overwritten.
			status = STATE_LOADING;
			updateHint(TEXT_LOADING);

			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	public void showIdle() {
		showIdleHint(TEXT_LOAD_MORE);
	}

	public void showIdleHint(String hint) {
		status= STATE_IDLE;
		updateHint(hint);
	}

	public void showEnd() {
		showEndHint(TEXT_END);
	}

	public void showEndHint(String hint) {
		status = STATE_END;
		updateHint(hint);
	}
	
	private void updateHint(String hint) {
		hintView.setText(hint);
		// Reads the status field, so callers set status before calling. For example, showEnd sets
		// STATE_END first, which hides the spinner.
		if (status == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void hideFooter() {
		LayoutParams layoutParams = (LayoutParams) footerView
				.getLayoutParams();
		// A height of 0 keeps the footer attached while it takes no space; showFooter restores
		// wrap-content.
		layoutParams.height = 0;
		footerView.setLayoutParams(layoutParams);
	}
	
	private void showFooter() {
		LayoutParams layoutParams = (LayoutParams) footerView
				.getLayoutParams();
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		footerView.setLayoutParams(layoutParams);
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
