/*
 * Header grid that lets the user long-press a cell and drag it to a new slot. A touch down on a
 * draggable cell snapshots it and schedules a long press; if the finger stays within the cell and
 * touch slop, the press hides the cell and floats a translucent copy in a window overlay. Moves
 * then update the overlay, slide neighbours one slot, and auto-scroll near the edges, while the
 * adapter remaps positions so rebound views match. On release the listener receives from/to
 * positions with header cells subtracted.
 */
package com.elnoren.bookshelf;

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

import com.gartetor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GridView extends HeaderGridView{

	/**
	 * Largest auto-scroll step per tick, in pixels.
	 */
	private static final int SCROLL_STEP = 100;

	private long dragResponseMs = 600;

	private boolean dragging = false;
	private int dragPosition;
	/**
	 * Adapter position, headers included, that the dragged item currently sits over; starts equal
	 * to dragPosition.
	 */
	private int hoverPosition;
	private View draggedView = null;
	/**
	 * Counted after the header cells; isUndragablePosition adds the header cell count before
	 * comparing.
	 */
	private int[] undragablePositions;

	/**
	 * One slot per adapter position, recording the view shown there and the child index it was
	 * laid out at, so repeated reorders animate from the original layout.
	 */
	private ArrayList<DragItem> items = new ArrayList<DragItem>();
	private Handler handler = new Handler();
	private OnDragListener dragListener;

	private Rect hitRect;

	private ImageView dragImage;
	private WindowManager.LayoutParams dragParams;
	private Bitmap dragBitmap;

	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	/**
	 * Touch-to-cell-corner and local-to-screen offsets, used to keep the grab point under the
	 * finger.
	 */
	private int itemOffsetY;
	private int itemOffsetX;
	private int rawOffsetY;
	private int rawOffsetX;
	private int statusBarHeight;
	private int touchSlop;
	private int upperScrollBound;
	private int lowerScrollBound;
	private Vibrator vibrator;
	private WindowManager windowManager;


	/**
	 * Runs after dragResponseMs unless a move or release removed it first.
	 */
	private Runnable longPressRunnable = new Runnable() {

		@Override
		public void run() {
			if(dragListener != null)dragListener.onDragStart(dragPosition);
			dragging = true;
			vibrator.vibrate(50);
			draggedView.setVisibility(View.INVISIBLE);

			// Clears every existing slot, then adds empty ones until there is one per adapter
			// item, e.g. 3 slots and 8 items gives 8 empty slots.
			int i = 0;
			while(i < items.size()){
				(items.get(i)).clear();
				i++;
			}
			if(items.size() <= getAdapter().getCount())
				while(i < getAdapter().getCount()){
					items.add(new DragItem(null, -1, -1));
					i++;
				}
			showDragImage(dragBitmap, downX, downY);
		}

	};

	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {

			// Reposts itself every 50 ms while the finger is in the top or bottom quarter, and
			// stops once it returns to the middle.
			int speed = 0;
			if (moveY > lowerScrollBound) {
				// If the last item's view is on screen the step is capped at the distance its
				// bottom extends past the grid's bottom, e.g. bottom 1230 in a 1200-tall grid
				// gives 30 instead of 100.
				View view = getChildAt(getAdapter().getCount() - 1 - getFirstVisiblePosition());
				if(view != null){
					int gap = view.getBottom() - getHeight();
					speed = SCROLL_STEP <= gap ? SCROLL_STEP : gap;
				}else{
					speed = SCROLL_STEP;
				}
				handler.postDelayed(scrollRunnable, 50);
			} else if (moveY < upperScrollBound) {
				// Likewise the first item's top caps the upward step, e.g. top -40 gives -40.
				View view = getChildAt(0 - getFirstVisiblePosition());
				if(view != null){
					int gap = view.getTop();
					speed = -SCROLL_STEP >= gap ? -SCROLL_STEP : gap;
				}else{
					speed = -SCROLL_STEP;
				}
				handler.postDelayed(scrollRunnable, 50);
			} else {
				handler.removeCallbacks(scrollRunnable);
			}

			// Re-checks hover on every tick, since scrolling moves cells under a still finger.
			handleHover(moveX, moveY);
			smoothScrollBy(speed, 200);
		}

	};

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public GridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridView(Context context) {
		this(context, null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int childCount = this.getChildCount();
		// Fills from below the last full-width header to the bottom with white in steps of one row
		// height, before the children draw over it; with no header it starts at 0.
		int height = this.getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height);
		int viewwidth = this.getWidth();
		int viewheight = this.getHeight();
		int top = 0;
		for (int i = 0; i < childCount; i++) {
			View childView = this.getChildAt(i);
			if (childView instanceof HeaderGridView.FullWidthFixedViewLayout) {
				top = childView.getBottom();
			}
		}
		Rect temp = new Rect(0, top, viewwidth, top + height);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		while(top < viewheight){
			canvas.drawRect(temp, paint);
			temp.top+=height;
			temp.bottom+=height;
			top+=height;
		}
		super.dispatchDraw(canvas);
	}

	public void setOnDragListener(OnDragListener listener) {
		dragListener = listener;
	}

	public void setDragResponseMS(long dragResponseMs) {
		this.dragResponseMs = dragResponseMs;
	}

	public boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) e.getX();
				downY = (int) e.getY();
				dragPosition = hoverPosition = pointToPosition(downX, downY);
				// Headers, gaps and undraggable cells never schedule a long press, so no drag
				// starts from them.
				if(hoverPosition == INVALID_POSITION || isHeaderPosition(hoverPosition) || isUndragablePosition(hoverPosition))
					break;
				handler.postDelayed(longPressRunnable, dragResponseMs);
				
				draggedView = getChildAt(hoverPosition - getFirstVisiblePosition());
				itemOffsetY = downY - draggedView.getTop();
				itemOffsetX = downX - draggedView.getLeft();
				rawOffsetY = (int) (e.getRawY() - downY);
				rawOffsetX = (int) (e.getRawX() - downX);

				// Auto-scroll zones are the top and bottom quarters, e.g. a 1200-tall grid scrolls
				// above 300 and below 900.
				upperScrollBound = getHeight() / 4;
				lowerScrollBound = getHeight() * 3 / 4;
				
				// The snapshot is taken before the cell is hidden, so the overlay shows it as
				// drawn.
				draggedView.setDrawingCacheEnabled(true);
				dragBitmap = Bitmap.createBitmap(draggedView.getDrawingCache());
				draggedView.destroyDrawingCache();
				break;
			case MotionEvent.ACTION_MOVE:		
				int moveX = (int) e.getX();
				int moveY = (int) e.getY();
				
				// Staying inside the cell with vertical travel within touch slop keeps the long
				// press pending; anything else cancels it.
				if (isPointInView(draggedView, moveX, moveY) && Math.abs(moveY - downY) <= touchSlop)
					break;
				handler.removeCallbacks(longPressRunnable);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPressRunnable);
				handler.removeCallbacks(scrollRunnable);
				// A move is reported only if a drag actually showed its overlay.
				if (dragging && dragImage != null) {
					endDrag();
					dragging = false;
				}
			default:
				break;
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging, the grid keeps every event so children do not react.
		if(dragging)return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public int pointToPosition(int x, int y) {
		if(hitRect == null)hitRect = new Rect();
		// Scans children from last to first and, during a drag, skips undraggable cells so they
		// never become a drop target.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if(dragging && isUndragablePosition(getFirstVisiblePosition() + i))continue;
			getChildAt(i).getHitRect(hitRect);
			if (hitRect.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}
	
	private boolean isUndragablePosition(int position) {
		if(undragablePositions != null){
			int headercnt = getHeaderViewCount()*getNumColumns();
			for(int undropAble : undragablePositions){
				if(undropAble + headercnt == position)
				return true;
			}
		}
		return false;	
	}
	public void setUndragablePositions(int[] undragablePositions) {
		this.undragablePositions = undragablePositions;
	}

	private boolean isPointInView(View view, int x, int y) {
		if (view != null) {
			int left = view.getLeft();
			int top = view.getTop();
			if (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a drag every event is consumed and only MOVE acts; UP and CANCEL are handled in
		// dispatchTouchEvent.
		if (dragging && dragImage != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					moveX = (int) event.getX();
					moveY = (int) event.getY();
					updateDragPosition(moveX, moveY);
					break;
				default:
					break;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	private void showDragImage(Bitmap bitmap, int x, int y) {
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = x - itemOffsetX + rawOffsetX;
		dragParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
		dragParams.alpha = 0.55f;
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay takes no touch or focus, so events keep reaching the grid beneath it.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(bitmap);
		windowManager.addView(dragImage, dragParams);
	}

	private void removeDragImage() {
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}

	private void updateDragPosition(int x, int y) {
		dragParams.x = x - itemOffsetX + rawOffsetX;
		dragParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImage, dragParams);

		handleHover(x, y);
		if (dragListener != null) {
			dragListener.onDragMove(x, y);
		}
		// Removing before posting keeps at most one scroll callback queued.
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}
		
	private void handleHover(int x, int y) {
		int p = pointToPosition(x, y);
		// Nothing changes while the finger stays over the same cell, a gap, or a header cell.
		if (p == hoverPosition || p == INVALID_POSITION || isHeaderPosition(p)) {
			return;
		}
		animateReorder(hoverPosition, p);
		hoverPosition = p;
	}

	/**
	 * Before sliding, clears slots more than one row outside the visible range, records newly
	 * visible slots, and re-bases slots recorded under an older first-visible position, e.g.
	 * offset 5 recorded at first visible 0 becomes 2 when first visible is 3.
	 */
	private void animateReorder(int oldPosition, int newPosition) {
		boolean isForward = oldPosition < newPosition;
		int headerPositionCnt = getHeaderViewCount()*getNumColumns();
		
		for(int i = 0; i < getFirstVisiblePosition() - getNumColumns(); i++){
			DragItem item = items.get(i);
			item.clear();
		}
		for(int i = getLastVisiblePosition() + getNumColumns(); i < items.size(); i++){
			DragItem item = items.get(i);
			item.clear();
		}
		int max = Math.max(getFirstVisiblePosition(), headerPositionCnt);
		for (int i = max; i <= getLastVisiblePosition(); i++) {
			DragItem item = items.get(i);
			if (items.get(i).isEmpty()) {
				item.set(getChildAt(i-getFirstVisiblePosition()), i-getFirstVisiblePosition(), getFirstVisiblePosition());	
			} else if (items.get(i).anchorPosition != getFirstVisiblePosition()) {
				item.offset += item.anchorPosition - getFirstVisiblePosition();
				item.anchorPosition = getFirstVisiblePosition();
			}
		}

		// Moving forward, each non-empty slot from old+1 to new slides back one cell and moves
		// down one index; the dragged entry ends at newPosition.
		if (isForward) {
			DragItem draggedItem = items.get(oldPosition);
			for (int i = oldPosition + 1; i <= newPosition; i++) {
				int p = i - getFirstVisiblePosition();
				DragItem item = items.get(i);
				if (!item.isEmpty()) {
					// p is the slot's current child index and item.offset the index its view was
					// laid out at.
					Animation anim = createTranslateAnimation(p, item.offset, isForward);
					View v = item.view;
					v.clearAnimation();
					v.startAnimation(anim);
					items.set(i-1, item);
				}
			}
			items.set(newPosition, draggedItem);
		} else {
			DragItem draggedItem = items.get(oldPosition);
			for (int i = oldPosition - 1; i >= newPosition; i--) {
				int p = i - getFirstVisiblePosition();
				DragItem item = items.get(i);
				if (!item.isEmpty()) {
					Animation anim = createTranslateAnimation(p, item.offset, isForward);
					View v = item.view;
					v.clearAnimation();
					v.startAnimation(anim);
					items.set(i+1, item);
				}
			}
			items.set(newPosition, draggedItem);
		}
	}

	/**
	 * Deltas are in view sizes via RELATIVE_TO_SELF, e.g. 4 columns, laid out at 5, forward from 4
	 * to 3: fromX -1, toX 2, fromY 0, toY -1.
	 */
	private Animation createTranslateAnimation(int itemPositionFrom, int itemPositionTo, boolean isForward) {
		int columnCount = getNumColumns();
		
		int toItemPosition = itemPositionFrom;
		if (isForward) {
			toItemPosition -= 1;
		} else {
			toItemPosition += 1;
		}
		// cell deltas are measured against the slot the view was laid out in (itemPositionTo)
		int fromX = itemPositionFrom % columnCount - itemPositionTo % columnCount;
		int toX = toItemPosition % columnCount - itemPositionTo % columnCount;
		int fromY = itemPositionFrom / columnCount - itemPositionTo / columnCount;
		int toY = toItemPosition / columnCount - itemPositionTo / columnCount;
		
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(500);
		// Fill-after holds the view at its end offset until getView clears the animation.
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		return anim;
	}

	private boolean isHeaderPosition(int position) {
		// Headers span whole rows, so they take headerCount × columns positions.
		return position < getHeaderViewCount()*getNumColumns();
	}
	
	private void endDrag() {
		if (dragListener != null) {
			int headerCnt = getHeaderViewCount()*getNumColumns();
			// Reported relative to the wrapped adapter, e.g. 1 header and 3 columns turns 7→10
			// into 4→7.
			dragListener.onItemMoved(dragPosition - headerCnt, hoverPosition - headerCnt);
		}
		removeDragImage();
	}

	/**
	 * Takes the top of the visible display frame; if that is 0, reads the internal
	 * status_bar_height dimension by reflection, returning 0 if that throws. The context must be
	 * an Activity.
	 */
	private static int getStatusBarHeight(Context context) {
		
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	protected HeaderGridView.HeaderViewGridAdapter createHeaderAdapter(ListAdapter ada) {
		return new DragAdapter(headerViewInfos, ada);
	}
	
	public class DragAdapter extends HeaderGridView.HeaderViewGridAdapter{

		public DragAdapter(ArrayList<HeaderGridView.HeaderViewInfo> headerViewInfos,
				ListAdapter adapter) {
			super(headerViewInfos, adapter);
		}

		/**
		 * While dragging, slots are rebound as if already reordered, e.g. drag 5 over 8 binds
		 * slots 5, 6, 7 to items 6, 7, 8 and slot 8 to item 5.
		 */
		@Override
		public View getView(int convertedPos, View v, ViewGroup parent) {

			// Recycled views may carry a fill-after offset or hidden state from the drag, so both
			// are reset.
			if(v != null){
				v.clearAnimation();
				v.setVisibility(View.VISIBLE);
			}
			if (dragging) {
				DragItem item = items.get(convertedPos);
				if(!item.isEmpty()){
					if(convertedPos == getFirstVisiblePosition() - 1 || convertedPos == getLastVisiblePosition() + 1){
						item.view.setVisibility(View.INVISIBLE);
						item.view.clearAnimation();
					}
					item.clear();
				} 
				if(convertedPos == hoverPosition){
					convertedPos = dragPosition;
				}else if(hoverPosition > dragPosition ? convertedPos >= dragPosition && convertedPos < hoverPosition : convertedPos <= dragPosition && convertedPos > hoverPosition){
					convertedPos = hoverPosition > dragPosition ? convertedPos + 1 : convertedPos - 1;
				}
			}
				
			View view = super.getView(convertedPos, v, parent);
			// The slot now showing the dragged item stays hidden so only the overlay shows it.
			if (dragging && convertedPos == dragPosition) {
				view.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}

	}
	
	/**
	 * Empty when any field is unset; -1 means unset for offset and anchorPosition. anchorPosition
	 * is the first visible position when offset was recorded.
	 */
	private class DragItem {

		View view;
		int offset;
		int anchorPosition;

		public DragItem(View view, int offset, int anchorPosition) {
			this.view = view;
			this.offset = offset;
			this.anchorPosition = anchorPosition;
		}
		
		public void clear(){
			view = null;
			offset = -1;
			anchorPosition = -1;
		}

		public void set(View view, int offset, int anchorPosition) {
			this.view = view;
			this.offset = offset;
			this.anchorPosition = anchorPosition;
		}
		
		public boolean isEmpty(){
			return view == null || offset == -1 || anchorPosition == -1;
		}
	}

	/**
	 * onItemMoved receives positions without header cells; onDragStart receives the raw adapter
	 * position.
	 */
	public interface OnDragListener {

		void onDragStart(int position);
		
		void onDragMove(int moveX, int moveY);

		void onItemMoved(int fromPosition, int toPosition);
	}
}
