/*
 * A label header with a circular icon, a text label, an optional right arrow and two alternative
 * dividers, all inflated straight into this layout.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class LabelHeader extends RelativeLayout {
	
	private View rootView;

	private CircleImageView iconView;
	private TextView labelView;

	public LabelHeader(Context context) {
		this(context, null);
	}

	public LabelHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {

		// With this as the root, the inflater attaches the views and returns this. rootView is
		// therefore the header itself, and show and hide toggle the whole header.
		rootView = inflate(getContext(), R.layout.header_label, this);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		iconView = (CircleImageView) findViewById(R.id.iv_icon);
		labelView = (TextView) findViewById(R.id.tv_label);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void hideIcon() {
		iconView.setVisibility(GONE);
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public void setLabelTextColor(int color) {
		labelView.setTextColor(color);
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	/**
	 * view_d8 and view_d1 are shown one at a time. showTopDivider and showDivider are other names
	 * for these two methods.
	 */
	public void showD8Layout() {
		rootView.findViewById(R.id.view_d8).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.view_d1).setVisibility(View.GONE);
	}

	public void showD1Layout() {
		rootView.findViewById(R.id.view_d8).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_d1).setVisibility(View.VISIBLE);
	}

	public void showArrow() {
		setRightArrow();
	}

	public void showDivider() {
		showD1Layout();
	}

	public void showTopDivider() {
		showD8Layout();
	}

	/**
	 * Leaves view_d8 as it is.
	 */
	public void hideBottomDivider() {
		rootView.findViewById(R.id.view_d1).setVisibility(View.GONE);
	}

	public void setRightArrow() {
		// The zero ids remove the left, top and bottom drawables, so only the arrow remains on the
		// label.
		labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_info_right_arrow, 0);
	}
}
