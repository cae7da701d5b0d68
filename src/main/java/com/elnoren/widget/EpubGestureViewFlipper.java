/*
 * A ViewFlipper that switches pages by index with direction-dependent slide animations and reports
 * each switch to a page-change listener. Four slide animations are loaded by resource name when
 * the view is created, and their duration is forced to 250 ms. Every call to setDisplayedChild
 * records the index in mCurItem, so getCurrentItem reflects both setCurrentItem and direct calls.
 * onTouchEvent consumes every touch it receives without acting on it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnoren.core.ResourceUtil;

public class EpubGestureViewFlipper extends ViewFlipper {
	private static final String TAG = "EpubGestureViewFlipper";
	/**
	 * These are the values mScrollState takes through setScrollState.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_FLIPPING = 1;
	public static final int SCROLL_STATE_MOVING = 2;
	private float mLastX;
	private float mLastY;
	private int mTouchSlop = 50;

	private int mScrollState = SCROLL_STATE_IDLE;// 滑动状态

	private Animation rightInAnim;
	private Animation leftOutAnim;
	private Animation leftInAnim;
	private Animation rightOutAnim;

	private OnViewFlipperPageChangeListener mPageChangeListener;
	private int mCurItem;

	/**
	 * A Handler subclass that only adds message codes; an instance is stored and returned through
	 * the setter and getter below.
	 */
	public static class GestureHandler extends Handler {
		public static final int ACTION_DOWN = 1;
		public static final int ACTION_UP = 2;
		public static final int MOVE_ENOUGH_Y = 3;
	};

	private GestureHandler gestureHandler;

	public EpubGestureViewFlipper(Context context) {
		super(context);
		initView(context);
	}

	public EpubGestureViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Resource ids are looked up by name, and the 250 ms durations override whatever the anim
	 * files declare.
	 */
	private void initView(Context context) {
		rightInAnim = AnimationUtils.loadAnimation(this.getContext(), ResourceUtil.getResourceId(
				context, "anim", "slide_alpha_in_right"));
		leftOutAnim = AnimationUtils.loadAnimation(this.getContext(), ResourceUtil.getResourceId(
				context, "anim", "slide_alpha_out_left"));
		leftInAnim = AnimationUtils.loadAnimation(this.getContext(), ResourceUtil
				.getResourceId(context, "anim", "slide_alpha_in_left"));
		rightOutAnim = AnimationUtils.loadAnimation(this.getContext(), ResourceUtil.getResourceId(
				context, "anim", "slide_alpha_out_right"));
		rightInAnim.setDuration(250L);
		leftInAnim.setDuration(250L);
		rightOutAnim.setDuration(250L);
		leftOutAnim.setDuration(250L);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	/**
	 * Negative, too-large, or any position on an empty flipper is ignored, and no listener is
	 * called. Otherwise, with mCurItem 1 and smoothScroll true, position 3 slides in from the
	 * right and position 0 slides in from the left. The same position, or smoothScroll false,
	 * clears both animations so the switch is instant. The listener fires even when the position
	 * is unchanged.
	 */
	public void setCurrentItem(int position, boolean smoothScroll) {
		Log.e(TAG, "setCurrentItem " + position);
		if(!(position < 0 || position >= getChildCount() || getChildCount() == 0)
				){
			if (position != mCurItem && smoothScroll) {
				if (position > mCurItem) {
					this.setInAnimation(rightInAnim);
					setOutAnimation(leftOutAnim);
				} else if (position < mCurItem) {
					this.setInAnimation(leftInAnim);
					setOutAnimation(rightOutAnim);
				}
			} else {
				this.setInAnimation(null);
				setOutAnimation(null);
			}
			this.setDisplayedChild(position);
			if (null != mPageChangeListener) {
				mPageChangeListener.onPageSelected(position);
			}
		}
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		mCurItem = whichChild;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the whole touch stream for this view even though nothing here
		// reacts to it.
		return true;
	}

	private void setScrollState(int newState) {
		// Setting the same state again is a no-op.
		if (mScrollState == newState) {
			return;
		}

		mScrollState = newState;

	}

	/**
	 * 滑动动画监听
	 */
	class MoveAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

			setScrollState(SCROLL_STATE_IDLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {

			setScrollState(SCROLL_STATE_MOVING);
		}

	}

	public interface OnViewFlipperPageChangeListener {

		void onPageSelected(int position);
	}

	public OnViewFlipperPageChangeListener getPageChangeListener() {
		return mPageChangeListener;
	}

	public void setPageChangeListener(
			OnViewFlipperPageChangeListener pageChangeListener) {
		this.mPageChangeListener = pageChangeListener;
	}

	public GestureHandler getGestureHandler() {
		return gestureHandler;
	}

	public void setGestureHandler(GestureHandler gestureHandler) {
		this.gestureHandler = gestureHandler;
	}

}
