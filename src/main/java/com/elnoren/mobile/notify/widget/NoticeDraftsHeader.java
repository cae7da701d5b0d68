/*
 * Header view that inflates one layout into itself and offers setters for an icon, a label and a
 * second text, with separate visibility switches for the inner content block and for the whole
 * header. The child views are looked up once in initViews, and every setter relies on those
 * lookups having found them.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class NoticeDraftsHeader extends RelativeLayout {
	private View rootView;
	private CircleImageView icon;
	private TextView label;
	private TextView nextText;
	private View contentLayout;

	public NoticeDraftsHeader(Context context) {
		this(context, null);
	}

	public NoticeDraftsHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoticeDraftsHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {
		// Passing this as the parent attaches the inflated children directly, which lets the
		// findViewById calls below locate them.
		rootView = inflate(getContext(), R.layout.header_label_drafts, this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		contentLayout = findViewById(R.id.ll_view);
		
		icon = (CircleImageView) findViewById(R.id.iv_icon);
		label = (TextView) findViewById(R.id.tv_label);
		nextText = (TextView) findViewById(R.id.tv_next);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}
	
	public void hideIcon(){
		icon.setVisibility(View.GONE);
	}

	public void setLabel(String content) {
		label.setText(content);
	}
	
	public void setNumber(String number){
		nextText.setText(number);
	}
	
	public void setLabelTextColor(int color){
		label.setTextColor(color);
	}
	
	public void showContent(){
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides only the inner content block; hide() below collapses the entire header.
	 */
	public void hideContent(){
		contentLayout.setVisibility(View.GONE);
	}

	public void show(){
		setVisibility(View.VISIBLE);
	}

	public void hide(){
		setVisibility(View.GONE);
	}
}
