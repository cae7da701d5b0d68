/*
 * A row that inflates its own layout in both constructors and exposes the label, description,
 * divider and add-member views for callers to fill. setLabel and setDiscription write the two
 * texts.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

public class ItemFriendMember extends LinearLayout {
	
	public View addMemberView;
	public TextView labelText;
	public View nextLineView;
	public TextView descriptionText;
	
	public ItemFriendMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ItemFriendMember(Context context) {
		super(context);
		initView();
	}
	
	
	/**
	 * Inflating with this as root attaches the layout's children directly to this LinearLayout.
	 * The field lookups must come after it, because the views exist only once it has run.
	 */
	protected void initView() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.item_add_friend_member, this);
		addMemberView = findViewById(R.id.add_member);
		labelText = (TextView) findViewById(R.id.tv_label);
		nextLineView = findViewById(R.id.v_line_next);
		descriptionText = (TextView) findViewById(R.id.tv_discription);
	}
	
	public void setLabel(String label) {
		labelText.setText(label);
	}
	
	public void setDiscription(String description) {
		descriptionText.setText(description);
	}

}
