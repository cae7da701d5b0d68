/*
 * Keeps a floating view over the list found among this layout's children, placing it by a blank
 * white header row added to that list. setFloatHeight must run after inflation, because it only
 * adds the header when the list was found. setFloatView adds the float view as a child. Each
 * layout pass, and each event bus ContextHolder event carrying this view's context, places the
 * float view: at the header's top while the list shows its first rows, otherwise at the top.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.note.model.ContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatListRelativeLayout extends RelativeLayout {
	
	private View floatView;
	private ListView listView;
	private View headerView;
	private int floatHeight;

	public FloatListRelativeLayout(Context context) {
		super(context);
	}

	public FloatListRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutFloatView();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView instanceof ListView) {
				listView = (ListView) childView;
			}
		}
	}
	
	// Keeps the float view aligned with the list's header placeholder while it is visible.
	public void layoutFloatView() {
		if (floatView == null || listView == null) {
			return;
		}
		int margin = headerView.getTop();
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = 0;
		// Example: with the header's top at 30px and row 0 or 1 first visible, the float view
		// spans 30 to 30 + floatHeight. When that top reaches 0 or less, or the header is hidden,
		// it goes back to 0, and the early return skips the layout call if it is already there.
		if (firstVisiblePosition <= 1) {
			int visiblity = headerView.getVisibility();
			if (margin <= 0 || visiblity != VISIBLE) {
				if (floatView.getTop() == 0) {
					return;
				}
				top = 0;
			} else {
				top = top + margin;
			}
		}
		floatView.layout(0, top, getWidth(), top + floatHeight);
	}
	
	public void setFloatView(View view) {
		floatView = view;
		addView(floatView);
	}
	
	public void setFloatHeight(int height) {
		floatHeight = height;
		headerView = new View(getContext());
		headerView.setBackgroundColor(Color.WHITE);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		headerView.setLayoutParams(params);
		if (listView != null) {
			listView.addHeaderView(headerView);
		}
	}
	
	@Subscribe
	public void onScrollListView(ContextHolder contextHolder) {
		// Only events from this view's own context trigger a relayout.
		if (contextHolder.getContext() == getContext()) {
			requestLayout();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration follows window attachment, so events stop reaching the view once it is
		// detached.
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
}
