/*
 * Lets a horizontal swipe move a ViewFlipper to the next or previous child with slide animations,
 * and reports each page shown. A scroll state becomes flipping once horizontal travel passes the
 * touch slop, moving when a slide-in animation starts, and idle when it ends; while it is not
 * idle, onInterceptTouchEvent takes the gesture from the children. Down and up events, and long
 * vertical moves while page 2 is shown, go as empty messages to an optional GestureHandler.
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

public class GestureViewFlipper extends ViewFlipper
{
	private static final String TAG = "GestureViewFlipper";

	public final static int SCROLL_STATE_IDLE = 0;

	public final static int SCROLL_STATE_FLIPPING = 1;

	public final static int SCROLL_STATE_MOVING = 2;

	private Animation rightInAnim;

	private Animation leftInAnim;

	private Animation leftOutAnim;

	private Animation rightOutAnim;

	private float mLastX;

	private float mLastY;

	// 判断滑动的最小距离
	private int mTouchSlop = 50;

	private int mScrollState = SCROLL_STATE_IDLE;

	private GestureHandler gestureHandler;

	/**
	 * Kept in step by the setDisplayedChild override, so direct calls to that method update it
	 * too.
	 */
	private int mCurItem;

	private OnViewFlipperPageChangeListener mPageChangeListener;

	public GestureViewFlipper(Context context)
	{
		super(context);
		initView(context);
	}

	public GestureViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		rightInAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getResourceId(context, "anim", "slide_alpha_in_right"));
		leftOutAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getResourceId(context, "anim", "slide_alpha_out_left"));
		leftInAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getResourceId(context, "anim", "slide_alpha_in_left"));
		rightOutAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getResourceId(context, "anim", "slide_alpha_out_right"));
		rightInAnim.setDuration(250);
		leftInAnim.setDuration(250);
		rightOutAnim.setDuration(250);
		leftOutAnim.setDuration(250);
		// Only the in-animations get the listener, so the moving and idle transitions follow the
		// incoming page's animation.
		rightInAnim.setAnimationListener(new MoveAnimListener());
		leftInAnim.setAnimationListener(new MoveAnimListener());
	}

	@Override
	public void removeAllViews()
	{
		super.removeAllViews();
	}

	public void setCurrentItem(int position, boolean smoothScroll)
	{
		Log.e(TAG, "setCurrentItem " + position);
		// An out-of-range target, such as a swipe before page 0 or past the last page, drops back
		// to idle with no page change.
		if (position < 0 || position >= getChildCount() || getChildCount() == 0)
		{
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		// A higher index uses the right-in and left-out pair, a lower one the mirror pair; without
		// smoothScroll, or for the same index, animations are cleared so the switch is instant.
		if (position != mCurItem && smoothScroll)
		{
			if (position > mCurItem)
			{
				setInAnimation(rightInAnim);
				setOutAnimation(leftOutAnim);
			}
			else if (position < mCurItem)
			{
				setInAnimation(leftInAnim);
				setOutAnimation(rightOutAnim);
			}
		}
		else
		{
			setInAnimation(null);
			setOutAnimation(null);
		}
		setDisplayedChild(position);
		if (mPageChangeListener != null)
		{
			// Called on every in-range call, including one for the page already shown.
			mPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void setDisplayedChild(int whichChild)
	{
		super.setDisplayedChild(whichChild);
		mCurItem = whichChild;
	}

	public int getCurrentItem()
	{
		return mCurItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		// Raw screen coordinates, truncated to whole pixels.
		float x = (int) event.getRawX();
		float y = (int) event.getRawY();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "onTouchEvent ACTION_DOWN:" + x + ", " + y);

				if (gestureHandler != null)
				{
					gestureHandler.sendEmptyMessage(GestureHandler.ACTION_DOWN);
				}
				// Also recorded in onInterceptTouchEvent; either way the up event measures the
				// whole gesture from this start point.
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "onTouchEvent ACTION_MOVE:" + x + ", " + y);
				int disX = (int) Math.abs((mLastX - x));
				int disY = (int) Math.abs((mLastY - y));

				// The message goes out on each qualifying move, so a handler can receive several
				// per gesture.
				if (disY > disX && disY > mTouchSlop)
				{
					if (gestureHandler != null && mCurItem == 2)
					{
						gestureHandler.sendEmptyMessage(GestureHandler.MOVE_ENOUGH_Y);
					}
				}

				if (disX > mTouchSlop)
				{
					if (disX > disY)
					{
						setScrollState(SCROLL_STATE_FLIPPING);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (gestureHandler != null)
				{
					gestureHandler.sendEmptyMessage(GestureHandler.ACTION_UP);
				}
				Log.i(TAG, "onTouchEvent ACTION_UP:" + x + ", " + y);
				int dx = (int) Math.abs((x - mLastX));
				int dY = (int) Math.abs((y - mLastY));
				// Example with slop 50: down at x 300 and up at x 180 gives dx 120 and, if
				// vertical travel is smaller, moves to mCurItem + 1; up at x 420 moves to mCurItem
				// - 1.
				if (dx > mTouchSlop && dx > dY && mScrollState == SCROLL_STATE_FLIPPING)
				{
					if (x > mLastX)
					{
						setCurrentItem(mCurItem - 1, true);
					}
					else
					{
						setCurrentItem(mCurItem + 1, true);
					}
				}
				else if (mScrollState == SCROLL_STATE_FLIPPING)
				{
					setScrollState(SCROLL_STATE_IDLE);
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		// Once flipping or animating, every move is claimed without recomputing distances.
		if (action == MotionEvent.ACTION_MOVE && mScrollState != SCROLL_STATE_IDLE)
		{
			return true;
		}
		float x = event.getRawX();
		float y = event.getRawY();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(mLastX - x);
				final int yDiff = (int) Math.abs(mLastY - y);
				if (xDiff > mTouchSlop && xDiff > yDiff)
				{
					setScrollState(SCROLL_STATE_FLIPPING);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent, which performs the flip on
		// up.
		return mScrollState != SCROLL_STATE_IDLE;
	}

	private void setScrollState(int newState)
	{
		if (mScrollState == newState)
		{
			return;
		}

		mScrollState = newState;
	}

	public OnViewFlipperPageChangeListener getPageChangeListener()
	{
		return mPageChangeListener;
	}

	public void setPageChangeListener(OnViewFlipperPageChangeListener pageChangeListener)
	{
		mPageChangeListener = pageChangeListener;
	}

	class MoveAnimListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationStart(Animation animation)
		{
			setScrollState(SCROLL_STATE_MOVING);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	public interface OnViewFlipperPageChangeListener
	{
		void onPageSelected(int position);
	}

	public GestureHandler getGestureHandler()
	{
		return gestureHandler;
	}

	public void setGestureHandler(GestureHandler gestureHandler)
	{
		this.gestureHandler = gestureHandler;
	}

	/**
	 * Adds only the message codes that onTouchEvent sends.
	 */
	public static class GestureHandler extends Handler
	{
		public static final int ACTION_DOWN = 1;

		public static final int ACTION_UP = 2;

		public static final int MOVE_ENOUGH_Y = 3;
	}
}
