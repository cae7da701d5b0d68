/*
 * Header view that inflates one layout into itself and lets the caller set an icon, a label and a
 * time text, and hide each of them, as well as show or hide a next icon and the inner content
 * block. Every hide method sets GONE, so the hidden part stops taking space; show() and
 * showContent() restore the header and block.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class NoticeListMySendHeader extends RelativeLayout {
	private View rootView;
	private CircleImageView icon;
	private TextView label;
	private TextView timeText;

	private View contentLayout;
	private ImageView nextIcon;

	public NoticeListMySendHeader(Context context) {
		this(context, null);
	}

	public NoticeListMySendHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoticeListMySendHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {
		// Inflating with this as the root attaches the layout's children here, so every lookup
		// below searches this header.
		rootView = inflate(getContext(), R.layout.header_label_showtime, this);
		
		contentLayout = findViewById(R.id.ll_view);
		icon = (CircleImageView) findViewById(R.id.iv_icon);
		label = (TextView) findViewById(R.id.tv_label);
		timeText = (TextView) findViewById(R.id.tv_time);
		nextIcon = (ImageView) findViewById(R.id.iv_next);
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
	
	public void setLabelTextColor(int color){
		label.setTextColor(color);
	}
	
	public void hideLabel(){
		label.setVisibility(View.GONE);
	}
	
	public void setTvTime(String content) {
		timeText.setText(content);
	}
	public void hideTime(){
		timeText.setVisibility(View.GONE);
	}
	
	public void showContent(){
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Content and header visibility are separate: hideContent leaves the header itself visible,
	 * while hide() collapses everything.
	 */
	public void hideContent(){
		contentLayout.setVisibility(View.GONE);
	}
	
	public void showNextIcon(){
		nextIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideNextIcon(){
		nextIcon.setVisibility(View.GONE);
	}

	public void show(){
		setVisibility(View.VISIBLE);
	}

	public void hide(){
		setVisibility(View.GONE);
	}
}
