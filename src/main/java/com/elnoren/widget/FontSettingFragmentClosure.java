package com.elnoren.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消费所有触摸事件
 */
class FontSettingFragmentClosure implements View.OnTouchListener
{
	final FontSettingFragment fragment;

	FontSettingFragmentClosure(FontSettingFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Returning true consumes every touch so nothing reaches the views underneath.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
