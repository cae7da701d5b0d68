/*
 * A row that inflates its own layout in both constructors and exposes the label, icon, divider and
 * add-member views. The divider starts hidden, and setLabel writes the label text.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

public class ItemPersonMember extends LinearLayout {
	
	public View addMemberView;
	public TextView labelText;
	public View nextLineView;
	public ImageView iconView;
	
	public ItemPersonMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ItemPersonMember(Context context) {
		super(context);
		initView();
	}
	
	
	/**
	 * The lookups depend on the inflate just before them, since the child views exist only after
	 * it attaches them to this view.
	 */
	protected void initView() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.item_add_person_member, this);
		addMemberView = findViewById(R.id.add_member);
		labelText = (TextView) findViewById(R.id.tv_label);
		nextLineView = findViewById(R.id.v_line_next);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		
		// Every new row starts without the divider; callers can show it again through the public
		// nextLineView.
		nextLineView.setVisibility(View.GONE);
	}
	
	public void setLabel(String label) {
		labelText.setText(label);
	}
	

}
