/*
 * Title bar variant that inflates its own layout and keeps that layout's container so its
 * background can be changed. It swaps the white arrow drawables on the friend button for blue ones
 * and shows popups near the top of the window.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;

public class DynamicListTitleBar extends NoteListTitleBar{

	private View container;
	public DynamicListTitleBar(Context context) {
		super(context);
	}

	public DynamicListTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getLayoutView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_list_title_bar, this);
		container = view.findViewById(R.id.container);
		return view;
	}
	/**
	 * Takes a drawable or color resource id, not a color value; container is only set once
	 * getLayoutView has run.
	 */
	public void setTitleBackgroundColor(int colorId) {
		container.setBackgroundResource(colorId);
	}
	
	/**
	 * Only the two white arrows are mapped and any other id is used as given; the result is stored
	 * in friendBtnDrawable and drawn on the right with 20px padding.
	 */
	@Override
	protected void setFriendBtnDrawable(int id) {
		if (R.drawable.white_ic_down == id) {
			id = R.drawable.blue_ic_down;
		} else if (R.drawable.white_ic_up == id){
			id = R.drawable.blue_ic_up;
		}
		friendBtnDrawable = id;
		friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, friendBtnDrawable, 0);
		friendRadio.setCompoundDrawablePadding(20);
	}
	
	@Override
	protected void setFriendBtnText(String text) {
		friendRadio.setText(text);
	}

	@Override
	protected void showPopup(PopupWindow pw) {
		// Anchored to the window top, centered horizontally and 62dp down.
		pw.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(getContext(), 62.0f));
	}
}
