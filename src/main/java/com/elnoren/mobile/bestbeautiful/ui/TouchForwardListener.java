/*
 * Forwards each touch event it receives to owner.touchView and returns that view's result as
 * whether the event was consumed.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {

	final ResourceForwardAdapter owner;
	TouchForwardListener(ResourceForwardAdapter host) {
        owner = host;
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return owner.touchView.dispatchTouchEvent(event);
	}

}
