package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.elnoren.core.util.DensityUtil;

/**
 * ListView whose height is capped at maxHeight pixels, 360dp by default.
 */
public class MaxHeightListView extends ListView {

	private int maxHeight;

	public MaxHeightListView(Context context) {
		super(context);

		initMaxHeight();
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initMaxHeight();
	}

	private void initMaxHeight() {
		maxHeight = DensityUtil.dip2px(getContext(), 360f);
	}

	/**
	 * The value is in pixels, not dp, and takes effect on the next measure.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		Log.d("MaxHeightListView", "onMeasure heightSize is " + heightSize + " | mMaxHeight is " + maxHeight);

		// EXACTLY and AT_MOST cap the size passed in. In UNSPECIFIED that size is often 0, so the
		// cap itself is used as an AT_MOST bound.
		if (heightMode == MeasureSpec.EXACTLY) {
			Log.d("MaxHeightListView", "heightMode == View.MeasureSpec.EXACTLY");

			heightSize = heightSize > maxHeight ? maxHeight : heightSize;
		}

		if (heightMode == MeasureSpec.UNSPECIFIED) {
			Log.d("MaxHeightListView", "heightMode == View.MeasureSpec.UNSPECIFIED");

			heightSize = maxHeight;
			heightMode = MeasureSpec.AT_MOST;
		}

		if (heightMode == MeasureSpec.AT_MOST) {
			Log.d("MaxHeightListView", "heightMode == View.MeasureSpec.AT_MOST");

			heightSize = heightSize > maxHeight ? maxHeight : heightSize;
		}

		// The mode is kept, except UNSPECIFIED becomes AT_MOST, so the list can still wrap below the cap.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
