/*
 * Wraps each screen in an EmailSwipeBackLayout. Each setContentView override inflates
 * email_swipe_layout and attaches it to the activity, and the protected helpers forward gesture,
 * finish-listener and scroll-to-finish calls to it. swipeLayout stays null until setContentView
 * has run, so these helpers and onResume depend on the content being set first, normally in
 * onCreate.
 */
package com.elnoren.email.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.email.R;
import com.elnoren.email.view.EmailSwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {
	private EmailSwipeBackLayout swipeLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initSwipeBackLayout();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initSwipeBackLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Throws NullPointerException if setContentView was never called before the activity
		// resumed.
		swipeLayout.resumeLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public void setSwipeSliding(EmailSwipeBackLayout.Sliding sliding) {
		// Unlike the other helpers, this one checks for null first and fails with an explanatory
		// message.
		if(swipeLayout == null){
			throw new NullPointerException("ATSwipeBackLayout is null,Please call after the setContentView");
		}
		swipeLayout.setSlidingMode(sliding);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@SuppressLint("InflateParams")
	private void initSwipeBackLayout() {
		swipeLayout = (EmailSwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.email_swipe_layout, null);
		swipeLayout.attachToActivity(this);
	}

	protected void setGestureEnabled(boolean enable) {
		swipeLayout.setEnableGesture(enable);
	}

	protected void setSwipeFinishListener(EmailSwipeBackLayout.SwipeBackFinishListener listener) {
		swipeLayout.setSwipeBackFinishListener(listener);
	}

	protected void releaseSwipeBack() {
		swipeLayout.scrollToFinish();
	}
}
