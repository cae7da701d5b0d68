package com.elnoren.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Base of adapter views that place every item themselves (no recycling, no scrolling). onMeasure
 * works out the width each of columnCount columns gets (widthSpecFlags, in px, after the padding
 * and the gridSpacing between columns), resets horizontalSpacing and measuredHeight (the padding),
 * and lets measureItems create, measure and size the children; onLayout calls layoutChildren.
 */
public abstract class AbsAdapterView<T extends Adapter> extends AdapterView<T> {

	protected T adapter;
	protected int columnCount = 1;
	protected int gridSpacing;
	protected int horizontalSpacing;
	protected int widthSpecFlags;
	protected int measuredHeight;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public AbsAdapterView(Context context) {
		super(context);
	}

	public AbsAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public T getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(T adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		requestLayout();
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		requestLayout();
	}

	public int getItemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	protected abstract void measureItems(int widthMeasureSpec, int heightMeasureSpec);

	/** Places the children; the base class has nothing to place. */
	protected void layoutChildren() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = Math.max(1, columnCount);
		horizontalSpacing = 0;
		widthSpecFlags = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gridSpacing * (columns - 1)) / columns);
		measuredHeight = getPaddingTop() + getPaddingBottom();
		measureItems(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, resolveSize(measuredHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}
}
