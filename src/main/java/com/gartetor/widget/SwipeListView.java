/*
 * Lets the user drag one list row sideways to show buttons hidden under its "itemContainer" child,
 * whose negative left or right margin sets how far the row may slide. A down event picks the row
 * and reads those margins, moves scroll the row within them, and on release settleSwipe either
 * opens the side or closes the row. The Scroller animates that settle, and computeScroll applies
 * each step to the same row. Only one row is tracked at a time, in swipeView, and it stays set
 * after the gesture so that closing and the animation can still reach it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * android滑动删除或者更多按钮
 */
public class SwipeListView extends PullToRefreshAndLoadListView {
	
	/**
	 * Bit values: MODE_BOTH is 3, the two sides together. swipeMode is compared with ==
	 * throughout, so only these exact values select behaviour.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_LEFT = 1;
	public static int MODE_RIGHT = 1<<1;
	public static int MODE_BOTH = 1 | 1<<1;

	/** Names the callers use for the modes; the default swipe (finger to the left) opens the right side. */
	public static final int SWIPE_MODE_NONE = 0;
	/**
	 * Each of these aliases is 0 (none), 2 (right side) or 3 (both sides).
	 */
	public static final int SWIPE_MODE_DISABLED = 0;
	public static final int SWIPE_MODE_RIGHT = 1 << 1;
	public static final int SWIPE_MODE_DEFAULT = SWIPE_MODE_RIGHT;
	public static final int DEFAULT_SWIPE_MODE = SWIPE_MODE_RIGHT;
	public static final int SWIPE_MODE = SWIPE_MODE_RIGHT;
	public static final int MODE_SWIPE = SWIPE_MODE_RIGHT;
	public static final int SWIPE_MODE_ITEM = SWIPE_MODE_RIGHT;
	public static final int SWIPE_MODE_MENU = SWIPE_MODE_RIGHT;
	public static final int SWIPE_MODE_ENABLED = SWIPE_MODE_RIGHT;
	public static final int SWIPE_MODE_BOTH = 1 | 1 << 1;
	
	/**
	 * A drag must move more than this sideways, and less than this vertically, before it counts as
	 * a swipe.
	 */
	private int touchSlop;		//系统认定的最小滑动距离
	
	private int swipeMode = MODE_NONE;
	
	//偏移量
	private int leftOffset = 0;
	/**
	 * Reveal widths, taken as the negated container margins: a right margin of -150 gives 150.
	 */
	private int rightOffset = 0;
	
	//手指按下的位置
	private int downX;						
	private int downY;
	/**
	 * INVALID_POSITION means the list handles the gesture itself, so later moves never start a
	 * swipe.
	 */
	private int downPosition;
	
	private View swipeView;
	private Scroller scroller;  	        //滚动计算类
	private boolean swiping = false;		//当前是否处于滚动状态
	/**
	 * Set by openLeft and openRight and cleared by animateClose; a down event while it is set
	 * closes the row instead of starting a new swipe.
	 */
	private boolean settling = false; 		//当前是否在设置openLeft或者openRight
	private boolean longClickToOpen = false; 		//长时间触摸，侧边展开
	private boolean editMode = false;		//编辑模式下不滑动
	
	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		// 获得最小移动的距离
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The long click is consumed only when long-click opening is on; otherwise the list's
		// usual long-click handling goes ahead.
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (longClickToOpen) {
					openItem();
					return true;
				} else {
					return false;
				}
				
			}
		});
	}
	
	/**
	 * 设置滑动删除模式
	 * @param swipeMode
	 */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		{
			if (swipeMode == MODE_NONE || editMode) {
				downPosition = INVALID_POSITION;
				return super.onTouchEvent(ev);
			}
			downX = (int) ev.getX();  //获取按下的坐标
			downY = (int) ev.getY();
			downPosition = pointToPosition(downX, downY);
			
			// A touch on the list while a row is open only closes it. Returning false on a down
			// event means the rest of that gesture is not delivered to this list.
			if (settling) {
				animateClose();
				return false;
			}
			// A settle animation is still running, so the touch is ignored.
			if (!scroller.isFinished()) {
				return false;
			}
			if (downPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);  //触摸点不在ListView子控件内,返回系统默认
			}
			
			// getChildAt takes the index among visible children, hence the adapter position minus
			// the first visible position.
			swipeView = getChildAt(downPosition - getFirstVisiblePosition());
			if (swipeView instanceof ViewSwipeListItem && !((ViewSwipeListItem) swipeView).isSlideable()) {
				swiping = false;
				downPosition = INVALID_POSITION;
				return super.onTouchEvent(ev);
			}
			// A row without an itemContainer child cannot be swiped, and the list treats the touch
			// as usual.
			View container = swipeView.findViewById(getResources().getIdentifier("itemContainer", "id", getContext().getPackageName()));
			if (container == null) {
				swiping = false;
				downPosition = INVALID_POSITION;
				return super.onTouchEvent(ev);
			}
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
			// In a one-side mode only that side's offset is read again; the other keeps its
			// earlier value.
			if (swipeMode == MODE_BOTH) {
				leftOffset = -params.leftMargin;
				rightOffset = -params.rightMargin;
			} else if (swipeMode == MODE_LEFT) {
				leftOffset = -params.leftMargin;
			} else if (swipeMode == MODE_RIGHT) {
				rightOffset = -params.rightMargin;
			}
			
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if (!swiping && downPosition != INVALID_POSITION) {
				// The finger direction must match the mode: moving left (downX - x > 0) reveals
				// the right side and needs right or both modes.
				if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
					if ((downX - x) > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) { 
						swiping = true;
					} else if ((downX - x) < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
						swiping = true;
					} else {
						swiping = false;
					} 
				}
			} 
			
			if (swiping) {
				// A cancel sent to the list stops its own scroll and press handling, and parents
				// are asked not to take over the gesture.
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
						(ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				super.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
				requestDisallowInterceptTouchEvent(true);
				
				// A positive value shifts the row's content to the left.
				int scrollX = downX - x;
				if (scrollX < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) { 
					// Clamps travel to the reveal width, so with leftOffset 120 a drag of -200
					// stops at -120.
					scrollX = Math.abs(scrollX) > Math.abs(leftOffset) ? -Math.abs(leftOffset) : scrollX;
					swipeView.scrollTo(scrollX, 0);
					return true;
				} 
				if (scrollX > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)){
					// With rightOffset 150, a drag of 40 scrolls 40, while a drag of 200 stops at
					// 150.
					scrollX = Math.abs(scrollX) > Math.abs(rightOffset) ? Math.abs(rightOffset) : scrollX;
					swipeView.scrollTo(scrollX, 0);
					return true;
				} 
				// A drag back past the start, or toward a side the mode does not allow, leaves the
				// row at 0.
				swipeView.scrollTo(0, 0);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			// Only a gesture that was swiping settles; otherwise super handles the release, for
			// example as a click.
			if (swiping) {
				swiping = false;
				settleSwipe();
			}
			
			break;
		}
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 在弹起后，确定弹到左侧还是右侧
	 */
	private void settleSwipe() {
		if (swipeMode == MODE_NONE) {
			return;
		}
		//向右滑动
		if (swipeView.getScrollX() > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
			// Opens at half the width or more: with rightOffset 150, a scroll of 75 opens and 74
			// closes.
			if(swipeView.getScrollX() >= (rightOffset/2)){ 
				openRight();
			}else{
				animateClose();
			} 
			return;
		} 
		//向左滑动
		if (swipeView.getScrollX() < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
			if(swipeView.getScrollX() <= (-leftOffset/2)){
				openLeft();
			}else{
				animateClose();
			}  
			return;
		}
		animateClose();
	}
	
	/**
	 * 打开左侧
	 */
	private void openLeft(){
		settling = true;
		// With leftOffset 120 and a scroll of -50, dx is 70, so the row scrolls from -50 to -120
		// in 70 ms, since the duration equals the distance.
		int dx = leftOffset + swipeView.getScrollX();// distanceX
		scroller.startScroll(swipeView.getScrollX(), 0, -dx, 0, Math.abs(dx));
		postInvalidate(); 
	}
	/**
	 * 展开右侧
	 */
	private void openRight(){
		settling = true;
		// With rightOffset 150 and a scroll of 100, the row scrolls 50 more to 150 over 50 ms.
		int dx = rightOffset - swipeView.getScrollX();// distanceX
		scroller.startScroll(swipeView.getScrollX(), 0, dx, 0, Math.abs(dx));
		postInvalidate();
	}
	/**
	 * 关闭侧边
	 */
	private void animateClose(){
		settling = false;
		// The row may still be unset if nothing has been touched or chosen yet.
		if (scroller != null && swipeView != null) {
			int dx = - swipeView.getScrollX();// distanceX
			scroller.startScroll(swipeView.getScrollX(), 0, dx, 0, Math.abs(swipeView.getScrollX()));
		}
		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		// Each frame moves the row to the scroller's position and asks for another frame until the
		// scroll ends.
		if (scroller.computeScrollOffset()) { 
			swipeView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 从侧边关闭当前展开的item
	 */
	public void closeItem() {
		animateClose();
	}

	/** Closes the opened item, if any. */
	public void closeOpenedItems() {
		if (hasOpenedItem()) {
			animateClose();
		}
	}

	/** Same as {@link #closeOpenedItems()}. */
	public void closeOpenItems() {
		closeOpenedItems();
	}

	/** Same as {@link #closeOpenedItems()}. */
	public void closeOpenedItem() {
		closeOpenedItems();
	}

	/** Same as {@link #closeOpenedItems()}. */
	public void closeSlideItem() {
		closeOpenedItems();
	}

	/** Same as {@link #closeOpenedItems()}. */
	public void closeSwipeItem() {
		closeOpenedItems();
	}

	/** Same as {@link #closeOpenedItems()}. */
	public void closeMenu() {
		closeOpenedItems();
	}

	/** Same as {@link #setSwipeMode(int)}. */
	public void setMode(int swipeMode) {
		setSwipeMode(swipeMode);
	}

	/** Turns swiping on (in the default mode) or off. */
	public void setSwipeEnabled(boolean enabled) {
		setSwipeMode(enabled ? SWIPE_MODE_DEFAULT : MODE_NONE);
	}

	/** Turns swiping on in the default mode unless a mode is already set. */
	public void enableSwipe() {
		if (swipeMode == MODE_NONE) {
			setSwipeMode(SWIPE_MODE_DEFAULT);
		}
	}

	/** While in edit mode items do not swipe; entering it closes an opened item. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (editMode) {
			closeOpenedItems();
		}
	}

	/** Picks the item (by adapter position) that openSlideItem opens. */
	public void setSlidePosition(int position) {
		// Works only when the row is on screen; otherwise swipeView and both offsets keep their
		// earlier values.
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child != null) {
			swipeView = child;
			View container = child.findViewById(getResources().getIdentifier("itemContainer", "id", getContext().getPackageName()));
			if (container != null && container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
				leftOffset = -params.leftMargin;
				rightOffset = -params.rightMargin;
			}
		}
	}

	/** Opens the side of the item chosen with setSlidePosition. */
	public void openSlideItem() {
		if (swipeView != null) {
			openItem();
		}
	}

	/** True while an item's side is open or opening. */
	public boolean hasOpenedItem() {
		return swipeView != null && (settling || swipeView.getScrollX() != 0);
	}
	
	/**
	 * 打开当前选中的item的侧边
	 */
	public void openItem() {
		// swipeMode must be exactly right or left; in any other mode nothing opens.
		if (swipeMode == MODE_RIGHT) {
			openRight();
		} else if (swipeMode == MODE_LEFT) {
			openLeft();
		}
	}
	
	/**
	 * 设置是否长按进入侧边模式
	 * @param openMod
	 */
	public void setOpenLongClickMod(boolean openMod) {
		longClickToOpen = openMod;
	}
}
