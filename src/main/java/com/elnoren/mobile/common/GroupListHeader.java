/*
 * A row header for group lists that inflates a label layout with a group avatar, a label and a
 * right-hand note, and offers a setter for each.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

public class GroupListHeader extends RelativeLayout {
	private Context context;

	private View rootView;

	private TextView labelView;
	private TextView noteView;
	private View container;
	private GroupAvatar avatarView;

	public GroupListHeader(Context context) {
		// Both shorter constructors chain to the three-argument one, so initViews runs once per
		// instance.
		this(context, null);
	}

	public GroupListHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupListHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initViews();
	}

	private void initViews() {

		// Inflated without a parent and added with match-parent width and wrap-content height.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.group_list_header_label, null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(rootView, params);

		avatarView = (GroupAvatar) rootView.findViewById(R.id.iv_icon);
		labelView = (TextView) rootView.findViewById(R.id.tv_label);
		noteView = (TextView) rootView.findViewById(R.id.tv_right_arrow);
		container = rootView.findViewById(R.id.rlContainer);
	}

	public void setIcon(int groupIcon) {
		avatarView.setImageResource(groupIcon);
	}

	public void setLabel(String groupLabel) {
		labelView.setText(groupLabel);
	}

	/**
	 * Writes into the view whose id is tv_right_arrow.
	 */
	public void setNoteNumber(String number) {
		noteView.setText(number);
	}

	/**
	 * TextView.setTextSize(float) reads the value as scaled pixels.
	 */
	public void setTextSize(int textSize) {
		labelView.setTextSize(textSize);
	}

	/**
	 * Hides the inflated child, not this layout, so the header stays visible while its content
	 * collapses.
	 */
	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}
}
