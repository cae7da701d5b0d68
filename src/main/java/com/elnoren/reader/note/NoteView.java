/*
 * Turns touch gestures on a book page into note annotations. onTouchEvent records the press,
 * current and previous points, onDraw previews the stroke for the active noteStyle, and on release
 * clampToPage moves the points into page coordinates before they are divided by the zoom and
 * stored in a pooled NoteLayer or TagLayer held by the NoteContainer. A press held still for 500
 * ms runs a DelayThread whose message to CaptureHandler snapshots the root view and turns on
 * magnifier mode, whose rounded crops NotePopViewContainer displays. setNoteContainer and
 * setNotePopViewContainer must be called before touches arrive, and initMagnifier before the
 * magnifier draws, because those objects are used without null checks.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.HashMap;
import java.util.LinkedList;

public class NoteView extends View {
	private Context context;
	/**
	 * 用户设置的现在画笔,保存时使用
	 */
	public int paintColor;
	/**
	 * Active mode: 0 or below ignores touches, 1 and 3 draw straight lines, 4 a rectangle, 5
	 * freehand, 6 a rectangle that opens a menu dialog, 2 places a tag, and 7 marks an existing
	 * note selected by a tap.
	 */
	public int noteStyle;
	/**
	 * Mode parked while noteStyle is 7, restored on the next press.
	 */
	private int previousStyle; // 以前的笔记模式，复原
	public Paint paint;
	/**
	 * View coordinates while the finger moves; clampToPage turns down and current into
	 * page-relative values on release, and lastX/lastY keep the previous event's point so the old
	 * preview can be erased.
	 */
	private float downX, downY, curX, curY, lastX, lastY; // 笔记现在坐标
	// 笔宽理论值，不会因为touch而变化
	private float mPenWidth;
    // 随手画笔对象
    private LiberalLine mLiberalLine;
    // 菜单动作视图
    private NoteDialog dialog;
    // 笔尖模式
    public boolean mHighLight = false;
    // 是否开始拖动
	private boolean isDrag = false;
	// 是否释放
	private boolean isTouchUp = true;
	// 底层View的缩放数值
	private float mZoomCurValue = 1F;
	// 笔记数据管理对象
	private NoteContainer noteContainer;
	// 笔记弹出view管理对象
	private NotePopViewContainer  notePopViewContainer;
	/**
	 * Created for each menu dialog and handed to every note layer created afterwards.
	 */
	private NoteLink mNoteLink;
	private Handler mNoteHandler;
	/**
	 * Passed with dialogIndex to NoteDialog.setParams when the menu opens.
	 */
	private HashMap<Integer, Integer> dialogMap;
	private int dialogIndex;
	
	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// Packed ARGB color used by setupPaint and restored after the mode 6 fill in onDraw.
		paintColor = -2130771968;
		// 笔记模式初始化，默认不选中笔记模式
		noteStyle = 0;

		// 设置笔记模式
		previousStyle = noteStyle;

		// 创建画笔
		paint = new Paint();
		// 默认画笔宽度为10
		mPenWidth = 10;
		// 设置画笔
		setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, 10f);
		
		// Shared with the worker threads, which remove themselves under a lock on this list.
		delayThreads = new LinkedList<NoteView.DelayThread>();
		captureHandler = new CaptureHandler();
	}
	
	/*
	 * touch一次触发的次数： down move up move多次
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch reach views underneath when no note mode is active.
		if (noteStyle == 0 ||  noteStyle < 0) {
			noteContainer.noteTouched = false;
			return false;
		}

		// A zero page size means the page is not laid out yet, so the event is consumed but
		// ignored.
		if(  noteContainer.getmPageHeight() == 0
				|| noteContainer.getmPageWidth() == 0 )
			return true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While pen-tip mode is on, the press is not recorded, so the stroke starts at the
			// point fixed by the magnifier.
			if ( ! mHighLight ) {
				// 选中已有笔记后恢复原来的笔记模式
				if(noteStyle == 7) {
					noteStyle = previousStyle;
				}
				// Tag mode keeps the current selection so the release can toggle the tag popup.
				if (noteStyle != 2) {
					notePopViewContainer.setSelectedNote(null);
				}

				// 记录down 位置
				downX = (int) event.getX();
				downY = (int) event.getY();
				curX = downX; curY = downY;
				lastX = curX; lastY = curY;

				// 随手画笔创建更新down 数据//
				if (noteStyle == 5) {
					// A freehand stroke starts a new LiberalLine from the press, given the zoom
					// and the page's top-left point.
					mLiberalLine = new LiberalLine();
					mLiberalLine.start(downX, downY, mZoomCurValue, noteContainer.getPageLTPoint().x,
							noteContainer.getPageLTPoint().y);
				}
				
				isDrag = false;
				isTouchUp = false;
				
				// 长按一段时间后开启放大镜
				scheduleDelay(500);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (noteStyle != 2) {
				// In magnifier mode both points follow the finger; the repaint covers the old and
				// new 100 px boxes, e.g. moving from (200,300) to (210,300) repaints
				// (150,250)-(260,350).
				if( mHighLight2 ) {
					// 放大镜跟随触摸点移动
					Rect r = new Rect( (int)downX-50,(int)downY-50,(int)curX+50,(int)curY+50);
					downX = (int)event.getX();
					downY = (int)event.getY();
					curX = downX;
					curY = downY;
					r.union(  (int)curX-50,(int)curY-50,(int)curX+50,(int)curY+50);
					invalidate( r);
				} else {
					curX = (int) event.getX();
					curY = (int) event.getY();

					// 判断落点是不是和开始在一个位置
					if (!isDrag && (Math.abs(downX - curX) > 5 || Math.abs(downY - curY) > 5)) {
						isDrag = true;
						cancelDelayThreads();
					}
			
					if (noteStyle == 3 || noteStyle == 1) {
						lineUpdate();
					} else if (noteStyle == 5) {
						invalidateFreeLine();
					} else if( noteStyle == 4 || noteStyle == 6 ) {
						invalidateLine();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isTouchUp = true;
			cancelDelayThreads();
			// Ending a magnifier gesture switches to pen-tip mode and restarts the freehand line
			// at the magnified point, so the next gesture draws from there.
			if( mHighLight2 )
			{
				mHighLight = true;
				mHighLight2 = false;
				Rect r = new Rect( (int)downX-50,(int)downY-50,(int)curX+50,(int)curY+50);
				invalidate( r);
				if( noteStyle == 5 ) {
					// 创建更新路径
					mLiberalLine = new LiberalLine();
					mLiberalLine.start(downX, downY, mZoomCurValue, noteContainer.getPageLTPoint().x,
							noteContainer.getPageLTPoint().y);
				}
				
			} else {
				// A release without drag while noteList has entries selects the first note, opens
				// its popup at the release point and parks the mode in 7.
				if (!isDrag && notePopViewContainer.noteList != null &&
					notePopViewContainer.noteList.size() > 0) {
					notePopViewContainer.setSelectedNote(notePopViewContainer.noteList.get(0));
					notePopViewContainer.onSelectionChanged((int)curX, (int)curY, true);
					
					// 临时保存笔记模式
					previousStyle = noteStyle;
					noteStyle = 7;
				}
				
				 // 用来修正路径的东东
			      if (noteStyle == 5) {
			    	  
			    	  // For freehand the gesture bounds are taken from the line's bounding box
			    	  // rather than the press and release points.
			    	  downX = mLiberalLine.getLeft();
			    	  downY = mLiberalLine.getTop();
			    	  
			    	  curX = mLiberalLine.getRight();
			    	  curY = mLiberalLine.getBottom();
			    	  mLiberalLine.adjust(mZoomCurValue, downX, downY);
			   }

				// Pen-tip mode lasts for one stroke only.
				if (mHighLight) {
					mHighLight = false;
				}
				
				// clampToPage returns false when the whole gesture lies left or right of the page;
				// then no note is created.
				if (clampToPage()) {
					// In tag mode a release creates a tag when no popup is showing and otherwise
					// just clears the selection.
					if (noteStyle == 2) {
						if(!this.notePopViewContainer.isPopupShowing()) {
							TagLayer tmpTagLayer = obtainTagLayer();
							this.notePopViewContainer.setSelectedNote(tmpTagLayer);
							this.notePopViewContainer.onSelectionChanged(0, 0, true);
						} else {
							this.notePopViewContainer.setSelectedNote(null);
						}
					} else {
						// 如果滑动距离小于5 直接去掉
						if (Math.abs(downX - curX) < 5 && Math.abs(downY - curY) < 5) {
							invalidate((int) downX - 40, (int) downY - 40,
									(int) curX + 40, (int) curY + 40);
							downX = curX;
							downY = curY;
							// 跳过下一次绘制
							skipDraw = true;

						} else {
							// 随手画笔要修正起始位置///////
							if (noteStyle == 5) {
								// Shifts the line's x offset by the gap between the clamped start,
								// in view coordinates, and the line's left edge.
								mLiberalLine.setOffsetX(mLiberalLine.getOffsetX()
										- (downX + noteContainer.getPageLTPoint().x - mLiberalLine
												.getLeft()));
							}
						
							// 生成对应的note(Layer)
							if (noteStyle == 6) {// 弹出菜单
								// Mode 6 creates its note only when the dialog is confirmed.
								showMenuDialog();// 弹出笔记操作菜单
							} else {
								addNoteLayer();

								invalidate((int) (downX - mPenWidth),
										(int) (downY - mPenWidth), (int) (curX + mPenWidth),
										(int) (curY + mPenWidth));
								
								// Collapsing the current point onto the start empties the preview
								// for the next draw.
								curX = downX;
								curY = downY;
							}
						}
					}
				}
					
			}
			break;
		}

		// Runs for every event so the next move can erase the box drawn from these points.
		lastX = curX;
		lastY = curY;

		return true;
	}

	/**
	 * 生成tag
	 */
	public TagLayer obtainTagLayer() {
		// Pops a pooled tag, refilling the pool first when empty, and binds a 40 dp square at the
		// release point in unzoomed units: at zoom 2 and curX 300 the left edge is 150, with 40 dp
		// added after the division.
		if (noteContainer.tagLayerPool.isEmpty()) {
			noteContainer.fillTagLayerPool();
		}
		TagLayer tagLayer = noteContainer.tagLayerPool.pop();
		tagLayer.bind(curX / mZoomCurValue, curY / mZoomCurValue, curX / mZoomCurValue
				+ DensityUtil.dpToPx(getContext(), 40.0F), curY / mZoomCurValue
				+ DensityUtil.dpToPx(getContext(), 40.0F), mZoomCurValue,
				"", noteContainer, notePopViewContainer, this);
		tagLayer.setScaleAndOffset(mZoomCurValue,
				noteContainer.getLayerOffsetX(), noteContainer.getLayerOffsetY());
		noteContainer.addTagLayer(tagLayer);
		
		tagLayer.updateLayout();
		tagLayer.invalidate();
		return tagLayer;
	}
	
	/**
	 * 弹出下方菜单
	 */

	private void showMenuDialog() {
		// Only one menu dialog at a time; confirm adds the note, the negative button and
		// outside-touch cancel collapse the current point onto the start, and every dismissal
		// repaints the view.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		mNoteLink = new NoteLink(getContext());
		mNoteLink.setHandler(mNoteHandler);
		dialog = new NoteDialog(context,  ResourceUtil.getResourceId(context, "style", "MyDialog"));
		dialog.setParams(dialogMap, dialogIndex);
		mNoteLink.setItemType(3);
		dialog.setNoteLink(mNoteLink);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if(dialog.isConfirmed()){
					addNoteLayer();
					curX = downX; 
					curY = downY; 
				}
				dialog.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				curX = downX; 
				curY = downY; 
				dialog.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				curX = downX; 
				curY = downY; 
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				invalidate();
			}			
		});
		dialog.show();
		DialogManager.getInstance().addDialog(dialog);
	}

	private LinkedList<DelayThread> delayThreads; // 启动延迟操作的线程
	private void scheduleDelay(int delayTimeMillis) {
		DelayThread thread = new DelayThread(delayTimeMillis);
		delayThreads.add(thread);
		
		thread.start();
	}
	
	private void cancelDelayThreads() {
		// Only sets a flag; a cancelled thread still sleeps its full delay before it checks the
		// flag and exits.
		synchronized (delayThreads) {
			for (DelayThread thread : delayThreads) {
				thread.setCancelled(true);
			}
		}
	}
	
	/**
	 * Sleeps for the delay, then asks CaptureHandler for a screenshot only if the finger is still
	 * down, has not dragged and the thread was not cancelled; it always removes itself from
	 * delayThreads at the end.
	 */
	class DelayThread extends Thread {
		public DelayThread(int delay) {
			this.delayMillis = delay;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(delayMillis);
				//如果没有拖动
				if (!isDrag && !isTouchUp && !cancelled) {
					// The capture runs on the looper of the thread that built the view, not on
					// this worker thread.
					captureHandler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (delayThreads) {
				delayThreads.remove(this);
			}
		}
		
		private int delayMillis;
		private boolean cancelled = false;
		
		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}
	
	/**
	 * 校正截取坐标
	 */
	private boolean clampToPage() {
		downX = downX-noteContainer.getPageLTPoint().x;
		downY = downY-noteContainer.getPageLTPoint().y;
		curX = curX-noteContainer.getPageLTPoint().x;
		curY = curY-noteContainer.getPageLTPoint().y;

		// 坐标超过了图片会移动到图片的边缘
		// 因为是回退到图片边缘，所以有可能宽或高是0，需要对此进行处理
		if (downX < 0 && curX < 0)
			return false;
		if (downX > noteContainer.getCurBookWidth() && curX > noteContainer.getCurBookWidth())
			return false;

		if (downX < 0)
			downX = 0;
		if (downX > noteContainer.getCurBookWidth())
			downX = noteContainer.getCurBookWidth();
		if (downY < 0)
			downY = 0;
		if (downY > noteContainer.getCurBookHeight())
			downY = noteContainer.getCurBookHeight();

		if (curX < 0)
			curX = 0;
		if (curY < 0)
			curY = 0;
		if (curX > noteContainer.getCurBookWidth())
			curX = noteContainer.getCurBookWidth();
		if (curY > noteContainer.getCurBookHeight())
			curY = noteContainer.getCurBookHeight();
		return true;
	}

	/**
	 * Repaints the union of the current and previous boxes, each padded by the stroke width, so
	 * the old shape is erased; with downX 100, curX 200, lastX 180 and width 10, x spans 90..210.
	 */
	private void invalidateLine() {
		Rect clip = new Rect();

		float notePenWidth = paint.getStrokeWidth();

		clip.set((int) (Math.min(downX, curX) - notePenWidth),
				(int) (Math.min(downY, curY) - notePenWidth),
				(int) (Math.max(downX, curX) + notePenWidth),
				(int) (Math.max(downY, curY) + notePenWidth));

		clip.union((int) (Math.min(downX, lastX) - notePenWidth),
				(int) (Math.min(downY, lastY) - notePenWidth),
				(int) (Math.max(downX, lastX) + notePenWidth),
				(int) (Math.max(downY, lastY) + notePenWidth));

		invalidate(clip);
	}
	
	/**
	 * Appends the current point to the freehand line; lineTo returns the dirty rectangle or null
	 * when nothing needs repainting.
	 */
	private void invalidateFreeLine() {
		mLiberalLine.setPenWidth((int) mPenWidth);
		Rect r = mLiberalLine.lineTo(curX, curY, mZoomCurValue, noteContainer.getPageLTPoint().x,
				noteContainer.getPageLTPoint().y);
		if (r != null)
		{
			invalidate(r);
		}
	}

	/**
	 * Snaps the line to horizontal or vertical, then repaints the new box and the previous box one
	 * after the other.
	 */
	private void lineUpdate() {
		// 小于2的不处理
		if( Math.abs(downX -curX) < 2 &&  Math.abs(downY -curY) < 2)
			return;

		int nResult;
		Rect clip = new Rect();
		
		// 根据方向把直线修正为水平或竖直
		nResult = getLineDirection( downX,downY,curX,curY);
		// Result 1 (steeper than 45°) and 2 (exactly 45°) both snap vertical; e.g. a move of dx
		// 30, dy 10 gives 0 and snaps horizontal.
		if( nResult == 1 ) 
		{
			curX = downX;
		}
		else if( nResult == 0 ) 
		{
			curY = downY;
		}
		else if( nResult == 2 ) 
		{
			curX = downX;
		}
		
		float notePenWidth = paint.getStrokeWidth();

		clip.set((int) (Math.min(downX, curX) - notePenWidth),
				(int) (Math.min(downY, curY) - notePenWidth),
				(int) (Math.max(downX, curX) + notePenWidth),
				(int) (Math.max(downY, curY) + notePenWidth));
		
		// 刷新当前的矩形
		invalidate( clip );
		
		clip.set((int) (Math.min(downX, lastX) - notePenWidth),
				(int) (Math.min(downY, lastY) - notePenWidth),
				(int) (Math.max(downX, lastX) + notePenWidth),
				(int) (Math.max(downY, lastY) + notePenWidth));
		
		// 消除的两次值之前的内容
		invalidate( clip );
	}
	
	/**
	 * Checking yy == 0 first avoids 0/0 when the finger has not moved; a pure vertical move gives
	 * yy/xx as float infinity, which returns 1.
	 */
	private int getLineDirection( float downX,float downY,float curX,float curY){
	       float xx = Math.abs( curX -downX );
	       float yy = Math.abs( curY -downY );
	       if( yy == 0 )
	    	   return 0;
	       
	       if( yy/xx < 1 )
	       { 
	    	   return 0;
	       }
	       else if( xx==0 || yy/xx > 1 )
	       {
	    	   return 1;
	       }
	       return 2;
	}
	   
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Magnifier mode draws only the dot and the magnifier crop around the press point,
		// skipping the stroke preview.
		if (mHighLight2) {
			canvas.drawPoint(downX, downY, paint);
			Bitmap bitmap = cropScreenshot((int)(downX) - 50, (int)(downY) - 22, 100, 45);
			if (bitmap != null) {
				this.notePopViewContainer.showHighlight(bitmap, (int)(downX), (int)(downY));
			}
			return;
		}

		if (mHighLight) {
			canvas.drawPoint(downX, downY, paint);
			this.notePopViewContainer.hideHighlight();
		}
		
		// skipDraw suppresses exactly one onDraw after a tap.
		if (skipDraw) {
			skipDraw = false;
			return;
		}
		
		if (noteStyle == 1 || noteStyle == 3) {
			canvas.drawLine(downX, downY, curX, curY, paint);
		} else if (noteStyle == 4) {
			canvas.drawRect(downX, downY, curX, curY, paint);
		} else if (noteStyle == 5) {
				if (mLiberalLine != null)
					mLiberalLine.draw(canvas, paint);
		} else if (noteStyle == 6) {
			// Draws a thin outline, then a translucent fill over the same rectangle, and restores
			// the user color; the style is left as FILL and the stroke width as mPenWidth.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(downX, downY, curX, curY, paint);
			
			paint.setStyle(Paint.Style.FILL); //设置实心
			paint.setColor(0x20FFFF00);
			paint.setStrokeWidth(mPenWidth);
			canvas.drawRect(downX, downY, curX, curY, paint);
			paint.setColor(paintColor);
		}
	}

	/**
	 * 设置画笔
	 */
	public void setupPaint(Paint.Style style, Paint.Cap cap, float lineSize) {
		// 设置当前的画笔颜色
		paint.setColor(paintColor);
		// 抗锯齿
		paint.setAntiAlias(true);
		// 防抖
		paint.setDither(false);
		// 画笔形状
		paint.setStyle(style);
		// 边缘形状
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 笔刷图像形状
		paint.setStrokeCap(cap);
		// 笔刷大小
		paint.setStrokeWidth(lineSize * mZoomCurValue);
	}

	/**
	 * 根据笔记模式更改画笔
	 */
	public void configurePaintForStyle() {
		// Modes 1 and 4 use fixed base widths and mode 6 a thin outline; modes 3 and 5 use the
		// user's width, each scaled by setupPaint.
		if (noteStyle == 1) {
			setupPaint(Paint.Style.FILL, Paint.Cap.ROUND, 20);
		} else if (noteStyle == 3) {
			setupPaint(Paint.Style.FILL, Paint.Cap.SQUARE, mPenWidth);
		} else if (noteStyle == 4) {
			setupPaint(Paint.Style.FILL, Paint.Cap.ROUND, 10);
		} else if (noteStyle == 5) {
			setupPaint(Paint.Style.FILL, Paint.Cap.SQUARE, mPenWidth);
		} else if (noteStyle == 6) {
			setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, 5);
		}
	}
	
	 /** 

     * 获取状态栏高度 

     */  

    public static int getStatusBarHeight(View v) {  

        // The top of the window's visible display frame, floored at zero, is taken as the status
        // bar height.
        Rect rect = new Rect();  

        View decorView = v.getRootView();  

        decorView.getWindowVisibleDisplayFrame(rect);  

        int statusBarHeight = rect.top;  

        if(statusBarHeight < 0 )
    		statusBarHeight = 0; 
        return statusBarHeight;  

    } 

	private Canvas mCanvas;
	private Bitmap mBitmap;
	/**
	 * Match the 100 by 45 crop requested in onDraw.
	 */
	private final int MAGNIFIER_WIDTH = 100;
	private final int MAGNIFIER_HEIGHT = 45;
	// 截图相对于窗口的纵向偏移
	private int statusBarHeight = 0;
	/**
	 * 获取放大镜的图片
	 * 
	 * @param curX 当前X坐标
	 * @param curY 当前Y坐标
	 * @param width 放大镜图片的宽度
	 * @param height 放大镜图片的高度
	 */
	private Bitmap cropScreenshot(int curX, int curY, int width, int height) {
		// Returns null without a snapshot or when the box starts left of or above the screenshot,
		// and shifts it back inside the right and bottom edges: in a 720 px wide snapshot, x 650
		// becomes 620.
		Bitmap bitmap = sbitmap;
		if (bitmap == null)
		{
			return null;
		}
		
		if (curX < 0 || curY - statusBarHeight < 0)
			return null;
		curX = curX + width > bitmap.getWidth() ? bitmap.getWidth() - width : curX;
		curY = curY - statusBarHeight + height > bitmap.getHeight() ? bitmap.getHeight() - height + statusBarHeight
				: curY;
		return NoteView.roundCorners(drawMagnifierPoint(null, 
				Bitmap.createBitmap(bitmap, curX, curY - statusBarHeight, width, height), width / 2, height / 2), 12);
	}
	
	/**
	 * 截取view的图片 
	 * @param view 截取的view 
	 * @return
	 */
	public static Bitmap captureView(View view) {
		// Copies the drawing cache so the bitmap stays usable after the cache is disabled.
		view.setDrawingCacheEnabled(true);  
		view.buildDrawingCache();
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());  
		view.setDrawingCacheEnabled(false);  
		return bmp;
	}
	
	/**
	 * 重叠两张图片
	 * @param bottom 底部的图片
	 * @param top 在底部图片上面的图片
	 * @return 重叠后的图 
	 */
	public static LayerDrawable overlayBitmaps( Bitmap bottom, Bitmap top)  
	{  
		// Both layers get zero inset, so the top bitmap covers the bottom one at the same bounds.
		Drawable[] array = new Drawable[2] ;  

		array[0] = new BitmapDrawable(bottom) ;  
		array[1] = new BitmapDrawable(top) ;  
		LayerDrawable la = new LayerDrawable(array) ;  

		// 第一个0表示array数据的下标，按照数组的顺序依次排列，从底部开始到top
		// 第二个主要是bitmap的左边坐标
		// 第三个top
		// 第四个right
		// 第五个bottom  
		la.setLayerInset(0, 0, 0, 0, 0) ;  
		la.setLayerInset(1, 0, 0, 0, 0) ;  

		return la ;  
	}
	
	/**
	 * 绘制放大镜的图片
	 * @param targetBitmap 放大镜背景图片
	 * @param sourceBitmap 截图
	 * @param x x坐标
	 * @param y y坐标
	 * @return Bitmap 放大镜图片
	 */
	private Bitmap drawMagnifierPoint(Bitmap targetBitmap, Bitmap sourceBitmap, int x, int y) {
		// targetBitmap is ignored: the crop and a center dot go onto the shared mBitmap, which
		// each call overwrites.
		if (sourceBitmap == null)
		{
			return null;
		}
		
		mCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		mCanvas.drawPoint(x, y, paint);
		return mBitmap;
	}
	
	/**
	 * 圆角图片
	 * 
	 * @param bitmap 需要修改的图片
	 * @param pixels 圆角的弧度
	 * @return 圆角图片
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
		
		// An opaque rounded rectangle is drawn first; SRC_IN then keeps source pixels only inside
		// it, leaving the corners transparent.
		if (bitmap == null)
		{
			return null;
		}
		Bitmap output = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(),
		Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 取消笔尖模式 */
	public void clearPointMode() {
		// Repaints a 40 px square around the dot to remove it.
		if (mHighLight) {
			mHighLight = false;
			invalidate((int) downX - 20, (int) downY - 20, (int) downX + 20, (int) downY + 20);
		}
	}

	/** 重绘笔尖点 */
	public void redrawPoint() {
		if (mHighLight) {
			invalidate((int) downX - 20, (int) downY - 20, (int) downX + 20, (int) downY + 20);
		}
	}
	
	/* getter & setter */
	/**
	 * 设置当前笔记模式
	 * @param style 当前笔记模式
	 */
	public void setNoteStyle(int style) {
		// Also setting previousStyle lets a return from mode 7 restore this mode.
		this.noteStyle = style;
		this.previousStyle = this.noteStyle;
	}


	/**
	 * 设置笔记数据管理对象
	 * @param container
	 */
	public void setNoteContainer(NoteContainer container) {
		this.noteContainer = container;
	}
	/**
	 * 设置笔记弹出菜单管理对象
	 * @param popViewContainer 笔记弹出view管理对象
	 */
	public void setNotePopViewContainer(NotePopViewContainer popViewContainer) {
		this.notePopViewContainer = popViewContainer;
	}

	/**
	 * 获取笔宽 
	 * @return
	 */
	public float getmPenWidth() {
		return mPenWidth;
	}

	/**
	 * 设置笔宽 
	 * @param size 笔宽数值 
	 * @return 是否成功设置 
	 */
	public boolean applyPenWidth(float size) {
		// Mode 1 uses a fixed width of 20 without zoom scaling and leaves mPenWidth untouched, so
		// it returns false when size differs from the stored width; other modes store and scale
		// the size and return true.
		boolean result = true;
		if( noteStyle == 1 ) {
			paint.setStrokeWidth( 20 );
		} else {
			mPenWidth = size;
			paint.setStrokeWidth(mPenWidth * mZoomCurValue);
		}
		if (mPenWidth != size) {
			result = false;
		}
		return result;
	}

	/**
	 * 获取随手画笔
	 * @return
	 */
	public LiberalLine getmLiberalLine() {
		return mLiberalLine;
	}

	/**
	 * 设置随手画笔
	 * @param mLiberalLine
	 */
	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.mLiberalLine = mLiberalLine;
	}

	/**
	 * 得到缩放数值
	 * @return
	 */
	public float getmZoomCurValue() {
		return mZoomCurValue;
	}
	/**
	 * 设置缩放数值
	 * @param mZoomCurValue
	 */
	public void setmZoomCurValue(float mZoomCurValue) {
		// The paint is not updated here; setupPaint and applyPenWidth apply the new value later.
		this.mZoomCurValue = mZoomCurValue;
	}
	/**
	 * 获取当前handler
	 * @return
	 */
	public Handler getmNoteHandler() {
		return mNoteHandler;
	}
	/**
	 * 设置对应的handler
	 * @param mNoteHandler
	 */
	public void setmNoteHandler(Handler mNoteHandler) {
		this.mNoteHandler = mNoteHandler;
	}
	
	/**
	 * 创建笔记图层
	 */
	private void addNoteLayer(){
		// Stores the gesture in unzoomed units, e.g. downX 300 at zoom 1.5 becomes 200, and hands
		// the current freehand line and note link to the pooled layer.
		if(noteContainer.noteLayerPool.isEmpty()){
			noteContainer.fillNoteLayerPool();
		}
		NoteLayer noteLayer = noteContainer.noteLayerPool.pop();
		noteLayer.setmLiberalLine(mLiberalLine);
		noteLayer.setmNoteLink(mNoteLink);
		noteLayer.mode = noteStyle;
		
		noteLayer.setmZoomCurValue(mZoomCurValue);
		noteLayer.bindNote(downX / mZoomCurValue,downY/mZoomCurValue,  curX/mZoomCurValue ,curY/mZoomCurValue,
				this, null, noteContainer, notePopViewContainer);
		   
		if( noteStyle == 1 )
		{
			noteLayer.setmPaintCurWidth(20);
		}
		else 
		{
			noteLayer.setmPaintCurWidth(mPenWidth);
		}
		
		noteLayer.applyZoom(mZoomCurValue, noteContainer.getLayerOffsetX(), noteContainer.getLayerOffsetY());
		noteContainer.addNoteLayer(noteLayer);
	}
	
	/** 是否跳过绘画*/
	private boolean skipDraw = false;
	
	/**初始化放大镜**/
	public void initMagnifier() {
		// Repeated calls reuse the existing bitmap and canvas.
		if(mBitmap == null) {
			mBitmap = Bitmap.createBitmap(MAGNIFIER_WIDTH, MAGNIFIER_HEIGHT, Bitmap.Config.ARGB_8888);
		}
		if (mCanvas == null) {
			mCanvas = new Canvas(mBitmap);
		}
	}

	
	/**	
	 * 释放内存Bitmap
	 */
	public void releaseBitmaps() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mCanvas != null) {
			mCanvas = null;
		}
		
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if (sbitmap != null && !sbitmap.isRecycled()) {
			sbitmap.recycle();
			sbitmap = null;
		}
	}
	
	/**	高亮显示所需坐标bitmap */
	private Bitmap cachedBitmap = null;
	/**	放大镜所用的屏幕截图 */
	private Bitmap sbitmap = null;
	/***是否开启放大镜***/
	private boolean mHighLight2 = false;
	
	/** 长按固定时间后的截图 */
	class CaptureHandler extends Handler {
		/**
		 * Message 0 replaces both snapshots with a fresh root-view capture and turns on magnifier
		 * mode, which the next move or redraw shows.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
					cachedBitmap.recycle();
					cachedBitmap = null;
				}
				if (sbitmap != null && !sbitmap.isRecycled()) {
					sbitmap.recycle();
					sbitmap = null;
				}
				cachedBitmap = null;
				sbitmap = captureView(getRootView());
				
				mHighLight2 = true;
			}
		}
	}
	
	private CaptureHandler captureHandler;  //放大截图处理

	/** 对话框参数*/
	public void setDialogParams(HashMap<Integer, Integer> dialogMap, int dialogIndex) {
		
		// Read when the next menu dialog opens.
		this.dialogMap = dialogMap;
		this.dialogIndex = dialogIndex;
	}
}
