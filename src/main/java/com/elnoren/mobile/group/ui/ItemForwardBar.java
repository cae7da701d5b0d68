/*
 * Vertical bar item that inflates item_forward_bar; setItem draws the icon as the button's
 * background and sets the label text.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ItemForwardBar extends LinearLayout {
	
	private Context context;
	private View rootView;
	private Button iconButton;
	private TextView labelText;

	public ItemForwardBar(Context context) {
		super(context);
		initView(context);
	}
	public ItemForwardBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
	    setOrientation(VERTICAL);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.item_forward_bar, null);
		addView(rootView);
		
		iconButton = (Button) rootView.findViewById(R.id.btnIcon);
		labelText = (TextView) rootView.findViewById(R.id.tvLabel);
	}
	
	public void setItem(int icon,String label){
		// icon is a drawable resource id applied as the background, not as the button's text or
		// compound drawable.
		iconButton.setBackgroundResource(icon);
        labelText.setText(label);
	}
}
