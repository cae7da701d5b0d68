/*
 * Inflates the note share header layout into itself and exposes its count text, which starts
 * hidden, so callers must make it visible before it shows.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class NoteOfMyFriendItem extends LinearLayout {
	public TextView countText;
	
	public NoteOfMyFriendItem(Context context) {
		super(context);
		initView();
	}

	public NoteOfMyFriendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Called from both constructors; the count view is looked up in the freshly inflated children.
	 */
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.item_note_share_header, this);
		countText = (TextView) findViewById(R.id.tv_num_count);
		countText.setVisibility(View.GONE);
	}
}
