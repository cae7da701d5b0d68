/*
 * Drag-and-drop reordering grid built on a header grid view. A press on a draggable cell starts a
 * long-press timer. If the finger stays within the cell and the slop, the timer hides the cell,
 * rebuilds the slot cache and floats a translucent bitmap of the cell through the window manager.
 * While dragging, each move repositions that overlay, recomputes the hovered cell, slides visible
 * cells with translate animations and starts auto-scroll ticks near the top or bottom quarter.
 * DragGridAdapter remaps positions during the drag so rebound cells show the new order, and on
 * release the listener gets the from and to positions with header cells subtracted.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.elnoren.bookshelf.HeaderGridView;
import com.elnoren.mobile.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GridView extends com.elnoren.bookshelf.HeaderGridView{

	
	/**
	 * Largest auto-scroll step in pixels; a tick uses less when the first or last cell is closer
	 * than this to the edge.
	 */
	private static final int SCROLL_STEP = 100;
	
	/**
	 * Set only by the long-press task and cleared on up or cancel once the overlay is removed;
	 * while true the grid intercepts every touch and the adapter remaps positions.
	 */
	private boolean dragging = false;
	/**
	 * Absolute positions that include header cells: dragPosition is where the press landed, and
	 * hoverPosition starts equal to it and follows the cell under the finger.
	 */
	private int dragPosition, hoverPosition;
	private int downX, downY;
	/**
	 * Latest drag coordinates in view space, read by autoScrollRunnable to choose a scroll
	 * direction on each tick.
	 */
	private int moveX, moveY;
	private View downView = null;
	/**
	 * Slot cache indexed by absolute adapter position, padded to the adapter count when a drag
	 * starts; animateReorder swaps entries so they mirror the on-screen order.
	 */
	private ArrayList<ItemSlot> items = new ArrayList<ItemSlot>();
	private Handler handler = new Handler();
	
	private Vibrator vibrator;
	/**
	 * Subtracted from the overlay's y because the overlay is placed in window coordinates, while
	 * raw touch coordinates include the status bar.
	 */
	private int statusBarHeight;
	private int touchSlop;
	
	//长按响应时间，单位毫秒
	private long dragResponseMS = 300;
	/**
	 * Notified when a drag starts, on each move and when it ends.
	 */
	private OnDragListener dragListener;
	
	//用于拖拽绘图的ImageView
	private ImageView dragImage;
	//指向WindowsManager
	private WindowManager windowManager;
	//movement约束参数
	private WindowManager.LayoutParams dragParams;
	
	
	/**
	 * 拖拽图像
	 */
	private Bitmap dragBitmap;
	
	/**
	 * 由于长按view可能没有占满整屏，处理边缘区域，实现scrollview功能
	 */
	private int upperBound;
	/**
	 * upperBound and lowerBound are set on each press to one quarter and three quarters of the
	 * grid height; a drag above or below them scrolls the grid.
	 */
	private int lowerBound;
	/**
	 * Distance from the cell's top-left corner to the press point, so the overlay keeps the
	 * grabbed spot under the finger.
	 */
	private int touchOffsetY;
	private int touchOffsetX;
	/**
	 * Difference between screen and view coordinates at the press, used to turn view-local
	 * positions into overlay positions.
	 */
	private int rawOffsetY;
	private int rawOffsetX;
	
	/**
	 * hitRect用来记录命中的点，pointToPosition用到
	 */
	private Rect hitRect;
	/**
	 * Positions counted in the wrapped adapter without header cells; isUndragable adds the header
	 * cell count before comparing.
	 */
	private int[] undragablePositions;
	
	/**
	 * The context must be an Activity, because getStatusBarHeight casts it to read the window
	 * frame.
	 */
	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Initialize vibrator
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		statusBarHeight = getStatusBarHeight(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public GridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridView(Context context) {
		this(context, null);
	}

	/**
	 * Finds the bottom of the last FullWidthFixedViewLayout child, or 0 if there is none. It then
	 * draws a row-height rectangle with transparent paint at each step down to the view height,
	 * before the children draw. Example: top 120, rowHeight 200 and height 800 give rectangles at
	 * 120, 320, 520 and 720.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int childCount = getChildCount();
		int rowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height);
		int width = getWidth();
		int height = getHeight();
		int top = 0;
		
		for(int i=0; i<childCount; i++){
			View child = getChildAt(i);
			if(child instanceof FullWidthFixedViewLayout){
				top = child.getBottom();
			}
		}
		
		Rect rect = new Rect(0, top, width, top+rowHeight);
		
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT); //绘制透明色 

		while(top < height){
			canvas.drawRect(rect, paint);
			rect.top += rowHeight;
			rect.bottom += rowHeight;
			
			top += rowHeight;
		}

		super.dispatchDraw(canvas);
	}

	public void setOnDragListener(OnDragListener dragResponder) {
		dragListener = dragResponder;
	}
	
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}
	
	public boolean isDragging() {
		return dragging;
	}
	
	/**
	 * Runs before the normal touch chain, so the timer and the end of a drag are handled even when
	 * a child consumes the event; every event still goes on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:			
			downX = (int)ev.getX();
			downY = (int)ev.getY();
			dragPosition = hoverPosition = pointToPosition(downX, downY);
			
			// Presses on empty space, header cells or undragable cells start no timer, so downView
			// and dragBitmap keep the values from an earlier press.
			if(hoverPosition == INVALID_POSITION || isHeaderPosition(hoverPosition) || isUndragable(hoverPosition)) {
				break;
			}
			
			handler.postDelayed(longPressRunnable, dragResponseMS);
			
			// Child index is the absolute position minus the first visible position.
			downView = getChildAt(hoverPosition-getFirstVisiblePosition());
			touchOffsetY = downY - downView.getTop();
			touchOffsetX = downX - downView.getLeft();
			rawOffsetY = (int)(ev.getRawY() - downY);
			rawOffsetX = (int)(ev.getRawX() - downX);
        	
        	upperBound = getHeight() / 4;
        	lowerBound = getHeight() * 3 / 4;
        	
            // The bitmap is taken from the drawing cache before that cache is destroyed;
            // longPressRunnable shows it as the floating image.
            downView.setDrawingCacheEnabled(true);
            dragBitmap = Bitmap.createBitmap(downView.getDrawingCache());
            downView.destroyDrawingCache();
			break;
        case MotionEvent.ACTION_MOVE:
        	int moveX = (int)ev.getX();
        	int moveY = (int)ev.getY();
        	
        	// 当移动位置超过item边缘范围时，取消长按检测
        	if(!isInsideView(downView, moveX, moveY) ||
        	   Math.abs(moveY - downY) > touchSlop) {
        		handler.removeCallbacks(longPressRunnable);
        	}
        	break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Stops any pending long press and scroll tick; the listener and overlay are handled
			// only if a drag actually showed an image.
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(autoScrollRunnable);
			if(dragging && null != dragImage){
				endDrag();
				dragging = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 拖拽后所有事件都由自己处理
		if (dragging) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Checks children from last to first and returns the first child whose hit rectangle contains
	 * the point. During a drag it skips undragable cells, so hovering over one never moves an item
	 * onto it. hitRect is allocated on the first call and reused afterwards.
	 */
	@Override
	public int pointToPosition(int x, int y) {
		Rect frame = hitRect;
		if (frame == null) {
			hitRect = new Rect();
			frame = hitRect;
		}

		final int childrenCount = getChildCount();
		for (int i = childrenCount - 1; i >= 0 ; i--) {
			// undragable的view不可命中
			if(dragging && isUndragable(getFirstVisiblePosition()+i)) {
				continue;
			}
			
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * Example: one header view in 3 columns gives headerCount 3, so an undragable entry 0 matches
	 * absolute position 3.
	 */
	private boolean isUndragable(int hoverPosition) {
		if(null != undragablePositions){
			final int headerCount = getHeaderViewCount()*getNumColumns();
			for(int pos : undragablePositions) {
				if(pos+headerCount == hoverPosition) {
					return true;
				}
			}			
		}
		
		return false;
	}
	
	public void setUndragablePositions(int[] positions) {
		this.undragablePositions = positions;
	}
	
	/**
	 * Edges count as inside; a null view counts as outside, so a move with no pressed cell always
	 * cancels the timer.
	 */
	private boolean isInsideView(View view, int touchX, int touchY) {
		if(null == view) {
			return false;
		}
		
		int left = view.getLeft();
		int top = view.getTop();
		
		return touchX >= left && touchX <= left + view.getWidth()
				&& touchY >= top && touchY <= top + view.getHeight();
	}

	/*
	 * 响应长按事件
	 */
	private Runnable longPressRunnable = new Runnable() {
		// Runs after dragResponseMS unless cancelled. It reports the absolute drag position, hides
		// the pressed cell, resets every cached slot and appends placeholder slots up to the
		// adapter count, then shows the overlay at the press point.
		@Override
		public void run() {
			if (null != dragListener) {
				dragListener.onDragStart(dragPosition);
			}
			
			dragging = true;
			downView.setVisibility(View.INVISIBLE);
			
			// Reset all cached slots
			int i;
			for (i=0; i<items.size(); i++) {
				ItemSlot slot = items.get(i);
				slot.reset();
			}			
			// When the cache already holds more slots than the adapter has items, the extra slots
			// are only reset, not removed.
			if (items.size() <= getAdapter().getCount()) {
				// Pad with placeholder slots up to the adapter count
				for (; i<getAdapter().getCount(); i++) {
					items.add(new ItemSlot(null, -1, -1));
				}
			}
			showDragImage(dragBitmap, downX, downY);
		}
	};
	
	/*
	 * 滑动到外边缘时，自动滚动
	 */
	private Runnable autoScrollRunnable = new Runnable() {
		// Posts itself again every 50 ms while the last move is in the bottom or top quarter,
		// rechecks the hovered cell and scrolls by a clamped step. Downward, the step is capped by
		// how far the last cell's bottom lies below the view. Upward, it is capped by the first
		// cell's negative top. getChildAt returns null when that cell is off screen, and then the
		// full step is used. Example: last bottom 860 and height 800 give last 60, so amount is
		// 60.
		@Override
		public void run() {
			int amount = 0;
			if (moveY > lowerBound) {
				// scroll the list up a bit
				View lastView = getChildAt(getAdapter().getCount() - 1 - getFirstVisiblePosition());
				if(null != lastView){
					int last = lastView.getBottom() - getHeight();
					amount = SCROLL_STEP > last ? last : SCROLL_STEP;
				}else{
					amount = SCROLL_STEP;
				}
				handler.postDelayed(autoScrollRunnable, 50);
			} else if (moveY < upperBound) {
				// scroll the list down a bit
				View firstView = getChildAt(0 - getFirstVisiblePosition());
				if(null != firstView){
					int first = firstView.getTop();
					// Example: first top of -40 makes -100 >= -40 false, so amount is -40 and
					// scrolling stops exactly at the top.
					amount = -SCROLL_STEP >= first ? -SCROLL_STEP : first;
				}else{
					amount = -SCROLL_STEP;
				}
				
				handler.postDelayed(autoScrollRunnable, 50);
				
			}else{
				//手指没有滑动到滚动区域，不需要继续滚动
				handler.removeCallbacks(autoScrollRunnable);
			}
			updateHoverPosition(moveX, moveY);
			smoothScrollBy(amount, 200);
		}
	};
	
	/**
	 * While a drag shows its overlay, every event is consumed, but only moves act; the end of the
	 * drag is handled in dispatchTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(dragging){
			if(null == dragImage){
				return super.onTouchEvent(ev);
			}
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDragMove(moveX, moveY);
				break;
			}
			return true;
		}	
		return super.onTouchEvent(ev);
		
	}

	/**
	 * The overlay is not focusable and not touchable, so touches keep reaching the grid. Example:
	 * y 300, touchOffsetY 40, rawOffsetY 250 and status bar 50 give an overlay y of 460.
	 */
	private void showDragImage(Bitmap bitmap, int x, int y) {
		//WindowManager的LayoutParams
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.LEFT | Gravity.TOP;
		dragParams.x = x - touchOffsetX + rawOffsetX;
		dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;			
		dragParams.alpha = 0.55f;
		
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		//创建显示ImageView
		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(bitmap);
		windowManager.addView(dragImage, dragParams);	
	}
	
	/**
	 * 移除dragImageView
	 */
	private void removeDragImage() {
		// dragImage is cleared, so a second call does nothing.
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}
	
	private void onDragMove(int x, int y) {
		dragParams.x = x - touchOffsetX + rawOffsetX;
		dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
		// 更新拖拽view
		windowManager.updateViewLayout(dragImage, dragParams);
		
		// Reordering happens before the listener hears of the move, so a listener sees the new
		// hover state.
		updateHoverPosition(x, y);
				
		if (null != dragListener) {
			dragListener.onDragMove(x, y);
		}
				
		// Any queued scroll tick is replaced, so only one chain runs while the finger stays in
		// a scroll zone.
		handler.removeCallbacks(autoScrollRunnable);
		handler.post(autoScrollRunnable);
	}
	
	/*
	 * 根据当前位置重新定位悬停位置
	 */
	private void updateHoverPosition(int x, int y) {
		int position = pointToPosition(x, y);
		
		// Empty space and header cells leave the hover unchanged. animateReorder runs before
		// hoverPosition is updated because it needs the old value.
		if(position != hoverPosition && position != GridView.INVALID_POSITION && !isHeaderPosition(position)) {
			animateReorder(hoverPosition, position);
			hoverPosition = position;
		}
	}
	
	
	/**
	 * Animates the reorder when drag occurs.
	 * 
	 * @param oldPosition
	 *            The old position.
	 * @param newPosition
	 *            The new position.
	 */
	private void animateReorder(final int oldPosition, final int newPosition) {
		// First brings the slot cache into step with the visible children. It resets slots more
		// than one row outside the visible range, binds placeholder slots of visible non-header
		// cells to their child, and rebases slots bound at another first position. It then shifts
		// each slot between the old and new positions one step toward the old one, animating it,
		// and puts the old slot at the new position.
		boolean isForward = oldPosition<newPosition;
		int headerCount = getHeaderViewCount()*getNumColumns();
		int start = headerCount>getFirstVisiblePosition()?headerCount:getFirstVisiblePosition();
		
		// reset cache item
		for (int pos=0; pos<getFirstVisiblePosition()-getNumColumns(); pos++) {
			items.get(pos).reset();
		}
		for (int pos=getLastVisiblePosition()+getNumColumns(); pos<items.size(); pos++) {
			items.get(pos).reset();
		}		
		
		// Update the contents of the cached cursor
		for (int pos = start; pos<=getLastVisiblePosition(); pos++) {				
			ItemSlot slot = items.get(pos);
			if (items.get(pos).isPlaceholder()) {
				slot.assign(getChildAt(pos - getFirstVisiblePosition()), pos-getFirstVisiblePosition(), getFirstVisiblePosition());
			} else if (items.get(pos).basePosition != getFirstVisiblePosition()) {
				// Example: a slot bound at local 5 with base 9, after scrolling to a first visible
				// position of 12, becomes local 2 with base 12.
				slot.position += slot.basePosition - getFirstVisiblePosition();
				slot.basePosition = getFirstVisiblePosition();
			}
		}

		if (isForward) {
			ItemSlot tempSlot = items.get(oldPosition);
			for (int pos = oldPosition+1; pos <= newPosition; pos++) {
				int localPosition = pos-getFirstVisiblePosition();
				ItemSlot moveSlot = items.get(pos);

				if (moveSlot.isPlaceholder()) {
					// Placeholder slots are skipped
				} else {
					Animation anim = createReorderAnimation(localPosition, moveSlot.position, isForward); 
					View view = moveSlot.view;
					view.clearAnimation();
					view.startAnimation(anim);
					items.set(pos-1, moveSlot);
				}	
			}	
			
			items.set(newPosition, tempSlot);	
		} else {				
			ItemSlot tempSlot = items.get(oldPosition);
			for (int pos = oldPosition-1; pos >= newPosition; pos--) {
				int localPosition = pos-getFirstVisiblePosition();
				ItemSlot slot = items.get(pos);
				if (slot.isPlaceholder()) {
					// Placeholder slots are skipped
				} else {
					Animation anim = createReorderAnimation(localPosition, slot.position, isForward);
					View view = slot.view;
					view.clearAnimation();
					view.startAnimation(anim);
					items.set(pos+1, slot);
				}	
			}
			
			items.set(newPosition, tempSlot);
		}		
	}
	
	/**
	 * Creates a translate animation for reorder.
	 * 
	 * @param fromPos
	 *            The from position.
	 * @param toPos
	 *            The to position.
	 * @param isForward
	 *            The value is true, if the reorder is forward.
	 * @return the reorder animation
	 */
	private Animation createReorderAnimation(int fromPos, int toPos,
			boolean isForward) {
		// Offsets are in multiples of the view's own size, so column and row differences become
		// whole cells. The animation starts at the cell's offset from its stored position and ends
		// one cell earlier when moving forward, or one later when moving back. Example: 3 columns,
		// forward, fromPos 4, toPos 4 goes from (0,0) to (-1,0), one cell left; fill-after keeps
		// the end pose.
		int numColumns = getNumColumns();
		int DURATION = 500;
		int toX;
		int toY;
		if (isForward) {
			toX = (fromPos - 1) % numColumns - toPos % numColumns;
			toY = (fromPos - 1) / numColumns - toPos / numColumns;
		} else {
			toX = (fromPos + 1) % numColumns - toPos % numColumns;
			toY = (fromPos + 1) / numColumns - toPos / numColumns;
		}

		Animation mMoveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromPos % numColumns - toPos % numColumns, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromPos / numColumns - toPos / numColumns, Animation.RELATIVE_TO_SELF,
				toY);
		mMoveAnimation.setDuration(DURATION);
		mMoveAnimation.setFillAfter(true);
		mMoveAnimation.setFillEnabled(true);

		return mMoveAnimation;
	}
	
	/**
	 * Counts each header view as a full row of numColumns positions.
	 */
	private boolean isHeaderPosition(int position){
		return position<getHeaderViewCount()*getNumColumns();
	}
	
	/**
	 * Example: one header in 3 columns, with dragPosition 5 and hoverPosition 8, reports
	 * onDragEnd(2, 5) in wrapped-adapter positions.
	 */
	private void endDrag() {
		if (null != dragListener) {
			int headerCount = getHeaderViewCount()*getNumColumns();
			dragListener.onDragEnd(dragPosition-headerCount, hoverPosition-headerCount);
		}
		
		removeDragImage();
	}
	
	/**
	 * Reads the top of the visible window frame; if that is 0 it looks up the platform status bar
	 * dimension by reflection, and any failure there leaves 0.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		
		
		if(statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return statusBarHeight;
	}
	
	/**
	 * 用来保存grid item view position的localPosition，basePosition
	 * view position表示位置，localPosition表示view需要动画到的位置，basePosition用来帮助localPosition在需要时改变
	 */
	private class ItemSlot {
		/**
		 * view is the bound child, position is its child index, and basePosition is the first
		 * visible position at bind time.
		 */
		private View view;
		private int position;
		private int basePosition;

		public ItemSlot(View view, int position, int basePosition) {
			this.view = view;
			this.position = position;
			this.basePosition = basePosition;
		}

		public void reset() {
			view = null;
			position = -1;
			basePosition = -1;
		}

		public void assign(View view, int position, int basePosition) {
			this.view = view;
			this.position = position;
			this.basePosition = basePosition;
		}

		/**
		 * A slot whose view is null or whose position or basePosition is -1 is skipped during
		 * reordering.
		 */
		public boolean isPlaceholder() {
			return view == null || position == -1 || basePosition == -1;
		}
	}
	
	@Override
	protected HeaderGridView.HeaderViewGridAdapter wrapAdapter(ListAdapter adapter) {
		// Every wrapped adapter goes through DragGridAdapter, so each rebind during a drag applies
		// the position remapping.
		return new DragGridAdapter(headerViewInfos, adapter);
	}
	
	/**
	 * 继承自HeaderViewGridAdapter，仍然实现wrapper功能，主要是持久化重用convertview，针对拖拽功能做了一些定制
	 */
	public class DragGridAdapter extends HeaderViewGridAdapter{

		public DragGridAdapter(ArrayList<HeaderViewInfo> headerViewInfos,
				ListAdapter adapter) {
			super(headerViewInfos, adapter);
		}
		
		/**
		 * Clears leftover animation and visibility on recycled views. During a drag it resets this
		 * position's slot, hiding the view if it sits just outside the visible range. It then maps
		 * the requested position to the item shown in the reordered order. Example: drag 2 and
		 * hover 5 make positions 2, 3 and 4 show items 3, 4 and 5, and position 5 shows item 2.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null != convertView){
				convertView.clearAnimation();
				convertView.setVisibility(View.VISIBLE);
			}
				
			//重排队列
			if(dragging){
				ItemSlot slot = items.get(position);
				if (!slot.isPlaceholder()) {
					if (position == getFirstVisiblePosition() - 1 ||
							position == getLastVisiblePosition() + 1) {
						slot.view.setVisibility(View.INVISIBLE);
						slot.view.clearAnimation();					
					}
					slot.reset();	
				}
				
				if ((hoverPosition > dragPosition) && 
						position >= dragPosition && 
						position < hoverPosition ) {
					position++;
				} else if ((hoverPosition < dragPosition) && 
						position <= dragPosition &&
						position > hoverPosition) {
					position--;
				} else if (position == hoverPosition) {
					position = dragPosition;
				}
			}
			
			View view = super.getView(position, convertView, parent);
					
			// After remapping, this cell holds the dragged item, which the overlay already shows,
			// so it stays hidden.
			if(dragging && position == dragPosition){
				view.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	}

	/**
	 * onDragStart gets an absolute position that includes header cells, onDragMove gets view-local
	 * coordinates, and onDragEnd gets positions with header cells removed.
	 */
	public interface OnDragListener {

		public void onDragStart(int position);

		public void onDragMove(int x, int y);

		public void onDragEnd(int from, int to);
	}
}
