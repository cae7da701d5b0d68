/*
 * Draws one note mark (a line, a rectangle, a freehand line or a link box) as a small padded view
 * over a book page, and lets the user drag it to a new place. bindNote orders the two end points,
 * then sets the paint and the padded bounds, and onDraw calls applyLayout to place the view before
 * drawing the shape in the view's own coordinates. When a drag ends, commitPosition turns the
 * on-screen rectangle back into unzoomed page coordinates and reports it to the container's note
 * manager. discard hands the layer back to the container's recycled list and clears it with reset,
 * so bindNote must run again before the layer draws.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.w3c.dom.Element;

@NBSInstrumented
public class NoteLayer extends View implements NoteItem {
	
	// padding for ui margin
	private int padding = 15;
	
	// the note view holding this note layer
	private NoteView noteView;
	
	// for liberal pen drawing layer, store line segments info
	private LiberalLine liberalLine;
	
	private NoteLink noteLink;// 链接标识
	
	// is this note selected
	private boolean selected = false;
	/**
	 * Set when a link press drifts more than 5 pixels, which turns the release into a drag instead
	 * of a click.
	 */
	private boolean moved = false;
	
	
	// note paint
	public Paint paint;
	// the stroke width for the paint
	private float paintWidth;

	public NoteContainer cxNoteContainer;
	public NotePopViewContainer nativeNoteContainer;
	private Context context;
	public boolean active;// active for use or not
	public boolean ready;
	public boolean dirty; // dirty for layout
	public boolean modified;
	/**
	 * 判断道内存中是否存在
	 * 
	 */
	public boolean released; 
	private boolean initialized;
	// drawing mode: 1 and 3 line, 4 rect, 5 liberal, 6 link; -1 when unset
	public int mode;
	
	/**
	 * The layout fields hold the rectangle last passed to layout(). The page fields hold the
	 * committed position at zoom 1, and applyLayout rebuilds the layout fields from them.
	 */
	private float layoutLeft;
	private float pageLeft;
	private float layoutTop;
	private float pageTop;
	private float layoutRight;
	private float pageRight;
	private float layoutBottom;
	private float pageBottom;
	
	/**
	 * Padded shape rectangle in book coordinates, fixed by bindNote; commitPosition uses its size
	 * and its offset from the new page position.
	 */
	public float boundLeft;
	public float boundTop;
	public float boundRight;
	public float boundBottom;

	public float originX;
	public float minX;
	public float minY;
	public float maxX;
	public float maxY;

	// shape coordinates relative to the layer
	private float[] relativeBounds;
	private int color;
	/**
	 * Raw screen point of the last press, used only for the 5-pixel tap-or-drag test on links.
	 */
	private int downX;
	private int downY;
	/**
	 * Distance from the view's top-left corner to the finger at press time, so the view keeps the
	 * same grab point while it moves.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	public Element element;
	public Element backupElement;
	// zoom value
	private float zoomValue;
	// pan info
	private float panX;
	private float panY;

	private Canvas canvas;

	/**
	 * Starts inactive and unbound with mode -1; onDraw draws nothing until bindNote sets
	 * initialized.
	 */
	public NoteLayer(Context ctx) {
		super(ctx);
		this.context = ctx;
		setBackgroundColor(0x01000000);
		this.active = false;
		this.ready = false;
		this.dirty = false;
		this.modified = false;
		this.zoomValue = 1;
		this.initialized = false;
		this.mode = -1;
		this.panX = 0;
		this.panY = 0;
	}
	
	public NoteLink getmNoteLink() {
		return noteLink;
	}
	
	public void setmNoteLink(NoteLink noteLink) {
		this.noteLink = noteLink;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public LiberalLine getmLiberalLine() {
		return this.liberalLine;
	}
	
	public void setmLiberalLine(LiberalLine liberalLine) {
		this.liberalLine = liberalLine;
	}
	
	public NoteView getmNoteView() {
		return noteView;
	}
	
	public void setmNoteView(NoteView noteView) {
		this.noteView = noteView;
	}
	
	// call the function to initialize the note layer
	public void bindNote(float startX, float startY, float endX, float endY, NoteView noteView, Paint paint, 
			NoteContainer noteContainer, NotePopViewContainer nativeContainer) {
		// Returns before any field is set, so a call with a null view leaves the layer
		// uninitialized and invisible.
		if(noteView == null) return;
		this.noteView = noteView;
		this.cxNoteContainer = noteContainer;
		this.nativeNoteContainer = nativeContainer;
		this.paint = new Paint();

		// Copies the given paint's settings into a paint this layer owns, so later width, color
		// and shadow changes do not touch the caller's paint. With no paint given, it takes them
		// from the note view.
		if(paint != null) {
			this.color = paint.getColor();
			this.paint.setColor(color);
			this.paint.setAntiAlias(true);
			this.paint.setDither(false);
			this.paint.setStyle(paint.getStyle());
			this.paint.setStrokeJoin(Paint.Join.ROUND);
			this.paint.setStrokeCap(paint.getStrokeCap());
			this.paintWidth = paint.getStrokeWidth();
			this.paint.setStrokeWidth(paintWidth);
		}
		else {
			this.color = noteView.paintColor;
			this.paint.setColor(color);
			this.paint.setAntiAlias(true);
			this.paint.setDither(false);
			this.paint.setStyle(noteView.paint.getStyle());
			this.paint.setStrokeJoin(Paint.Join.ROUND);
			this.paint.setStrokeCap(noteView.paint.getStrokeCap());
			this.paintWidth = noteView.paint.getStrokeWidth();
			this.paint.setStrokeWidth(paintWidth);
		}

		this.panX = 0;
		this.panY = 0;
		this.selected = false;
		
		// order the end points into min/max corners
		if(startX > endX && startY == endY) {
			this.minX = endX;
			this.maxX = startX;
			this.minY = startY;
			this.maxY = endY;
		}
		else if(startY > endY && startX == endX) {
			this.minX = startX;
			this.maxX = endX;
			this.minY = endY;
			this.maxY = startY;
		}
		else if(startX > endX && startY < endY) {
			this.minX = endX;
			this.maxX = startX;
			this.minY = startY;
			this.maxY = endY;
		}
		else if(startX < endX && startY > endY) {
			this.minX = startX;
			this.maxX = endX;
			this.minY = endY;
			this.maxY = startY;
		}
		else if(startX > endX && startY > endY) {
			this.minX = endX;
			this.maxX = startX;
			this.minY = endY;
			this.maxY = startY;
		}
		else {
			this.minX = startX;
			this.minY = startY;
			this.maxX = endX;
			this.maxY = endY;
		}

		// this layer's bounds
		boundLeft = minX - padding + cxNoteContainer.getBookOffsetX();
		boundTop = minY - padding;
		boundRight = maxX + padding + cxNoteContainer.getBookOffsetX();
		boundBottom = maxY + padding;
		
		// At bind time the layout, page and bound rectangles are equal, so the first applyLayout
		// at zoom 1 with no pan places the view exactly on the bounds.
		layoutLeft = (pageLeft = boundLeft);
		layoutTop = (pageTop = boundTop);
		layoutRight = (pageRight = boundRight);
		layoutBottom = (pageBottom = boundBottom);
		
		relativeBounds = new float[4];
		relativeBounds[0] = 0;
		relativeBounds[1] = 0;
		// The shape runs from (0,0) to (width,height) in layer space; onDraw scales it by zoom and
		// moves it in by the padding.
		relativeBounds[2] = maxX - minX;
		relativeBounds[3] = maxY - minY;

		this.active = true;
		this.initialized = true;
		this.released = false;
	}
	
	/**
	 * Does nothing unless the layer is bound, so a second call does nothing. Setting released
	 * makes applyLayout, commitPosition and discard return early, and the -1 values mark the
	 * geometry as unset.
	 */
	public void reset() {
		if(!initialized) return;
		this.active = false;
		this.initialized = false;
		this.ready = false;
		this.modified = false;
		this.released = true;
		this.selected = false;
		this.originX = -1;
		this.minX = -1;
		this.maxX = -1;
		this.minY = -1;
		this.maxY = -1;
		this.boundLeft = -1;
		this.boundTop = -1;
		this.boundRight = -1;
		this.boundBottom = -1;
		this.layoutLeft = -1;
		this.layoutTop = -1;
		this.layoutRight = -1;
		this.layoutBottom = -1;
		this.pageLeft = -1;
		this.pageTop = -1;
		this.pageRight = -1;
		this.pageBottom = -1;
		this.zoomValue = 1;		
		// Shrinks the view to one pixel so a recycled layer covers no page area until it is bound
		// again.
		layout(0, 0, 1, 1);
		setBackgroundColor(0x01000000);
		this.noteView = null;
		this.mode = -1;
		this.cxNoteContainer = null;
		this.paint = null;
		this.relativeBounds = null;
		this.backupElement = null;
		this.element = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(!initialized) return;
		this.canvas = canvas;
		// Placement happens inside each draw, so invalidate() after changing the layout fields is
		// enough to move the view.
		applyLayout();
		
		switch (mode) {
		case 1:
			canvas
					.drawLine(padding + relativeBounds[0] * zoomValue, padding
							+ relativeBounds[1] * zoomValue, padding
							+ relativeBounds[2] * zoomValue, padding
							+ relativeBounds[3] * zoomValue, paint);
			break;			
		case 3:
			canvas.drawLine(padding + relativeBounds[0] * zoomValue, padding
							+ relativeBounds[1] * zoomValue, padding
							+ relativeBounds[2] * zoomValue, padding
							+ relativeBounds[3] * zoomValue, paint);
			break;
			
		case 4:
			// for rect mode
			canvas.drawRect(padding + relativeBounds[0] * zoomValue, padding
					+ relativeBounds[1] * zoomValue, padding + relativeBounds[2]
					* zoomValue, padding + relativeBounds[3] * zoomValue, paint);	
			break;
		case 5:
			// for liberal mode 
			if(liberalLine == null) return;
			liberalLine.draw(canvas, paint, null, padding, zoomValue);
			break;
		case 6:
			// for link mode
			Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
					ResourceUtil.getResourceId(context,"drawable","note_link_tag"));
			// The link tag bitmap is drawn at the box's top-right corner, 16 pixels in from the
			// right edge.
			canvas.drawBitmap(bitmap, relativeBounds[2]* zoomValue + padding - 16, relativeBounds[1]* zoomValue + padding, paint);
			// The link box is outlined, then filled with a translucent color. The paint's style,
			// width and color are set back afterwards because the same paint is shared by every
			// draw.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(padding + relativeBounds[0] * zoomValue, padding
					+ relativeBounds[1] * zoomValue, padding + relativeBounds[2]
					* zoomValue, padding + relativeBounds[3] * zoomValue, paint);	
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(paintWidth);
			paint.setColor(0x20FFFF00);
			canvas.drawRect(padding + relativeBounds[0] * zoomValue, padding+
					relativeBounds[1] * zoomValue, padding + relativeBounds[2]
					* zoomValue, padding + relativeBounds[3] * zoomValue, paint);	
			paint.setColor(color);
			break;
		
		}
	}
	
	private void applyLayout() {
		if(released) return;
		if(dirty) {
			// At zoom 1 the container's scroll is cleared and the view sits at its page rectangle
			// shifted by the pan.
			if(zoomValue == 1) {
				// ensure reset
				cxNoteContainer.scrollTo(0, 0);
				cxNoteContainer.scrolled = false;
				
				layoutLeft = pageLeft + panX;
				layoutTop = pageTop + panY;
				layoutRight = pageRight + panX;
				layoutBottom = pageBottom + panY;
				
				paint.setStrokeWidth(paintWidth);
			}
			else {
				// The content edge (padding removed, book offset taken away) is scaled, then the
				// pan, padding and offset are added back unscaled. Example: pageLeft 85, padding
				// 15, offset 0, zoom 2, panX 10 gives (85+15)*2+10-15 = 195.
				layoutLeft = (pageLeft + padding - cxNoteContainer.getBookOffsetX()) * zoomValue + panX - padding + cxNoteContainer.getBookOffsetX();
				layoutTop = (pageTop + padding) * zoomValue + panY - padding;
				layoutRight = (pageRight - padding - cxNoteContainer.getBookOffsetX()) * zoomValue + panX + padding + cxNoteContainer.getBookOffsetX();
				layoutBottom = (pageBottom - padding) * zoomValue + panY + padding;
				
				// Scales the stroke with the zoom so lines look as thick as the text around them.
				paint.setStrokeWidth(zoomValue * paintWidth);				
			}

			// Clearing the flag makes later draws reuse the computed rectangle, which drag updates
			// write into directly.
			dirty = false;
		}
		layout((int)layoutLeft, (int)layoutTop, (int)layoutRight, (int)layoutBottom);		
	}	
	
	// 按下后移动时可改变笔记位置
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		if(noteView == null || cxNoteContainer == null){
			
			return false;
		}
		// In note style 0, only link layers take touches; all other layers let events pass
		// through.
		if (noteView.noteStyle == 0 && mode != 6) {
			return false;
		}
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				nativeNoteContainer.onSelectionChanged(0, 0, false);
				this.downX = rawX;
				this.downY = rawY;
				moved = false;
				// A link in style 0 claims the press only so that it also gets the move and
				// release events; it is never dragged.
				if (noteView.noteStyle == 0 && mode == 6) {
					return true;
				}
				if(mode == 5) {
					if(liberalLine == null) return false;

				}
				// Past this point the press falls through into the move case, so the first frame
				// already places the view under the finger.
				this.touchOffsetX = rawX - getLeft();
				this.touchOffsetY = rawY - getTop();
				nativeNoteContainer.noteList.add(this);
				// fall through to the move handling
				
			case MotionEvent.ACTION_MOVE:
				if (noteView.noteStyle == 0 && mode == 6) {
					if ((Math.abs(rawX - downX) > 5 || Math.abs(rawY - downY) > 5)) {
						moved = true;
					} else {
						return true;
					}
					return true;
				}
				layoutLeft = rawX - touchOffsetX;
				layoutTop = rawY - touchOffsetY;
				// Clamps the drag so the padded content stays inside the page: its left and top
				// edges stay at or past the page's top-left point, and its right and bottom edges
				// at or before that point plus the book width or height. Example: page x 20 and
				// finger-based left 0 gives 0+15<20, so layoutLeft becomes 5.
				if(layoutLeft + padding < cxNoteContainer.getPageLTPoint().x) {
					layoutLeft = cxNoteContainer.getPageLTPoint().x - padding;
				}
				if (layoutTop + padding < cxNoteContainer.getPageLTPoint().y) {
					layoutTop = cxNoteContainer.getPageLTPoint().y - padding;
				}
				
				layoutRight = layoutLeft + getWidth();
				if(layoutRight - padding > cxNoteContainer.getPageLTPoint().x + cxNoteContainer.getCurBookWidth()) {
					layoutRight = cxNoteContainer.getPageLTPoint().x + cxNoteContainer.getCurBookWidth() + padding;
					layoutLeft = layoutRight - getWidth();
				}
				layoutBottom = layoutTop + getHeight();
				if(layoutBottom - padding > cxNoteContainer.getPageLTPoint().y + cxNoteContainer.getCurBookHeight()) {
					layoutBottom = cxNoteContainer.getPageLTPoint().y + cxNoteContainer.getCurBookHeight()  + padding;
					layoutTop = layoutBottom - getHeight();
				}

				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// In style 0 a release with no drag opens the link if one is set; otherwise the
				// release returns the selection flag.
				if(noteView.noteStyle == 0 ) {
					if (!moved && mode == 6) {
						if (noteLink != null) {
							noteLink.onClick();
							return true;
						}
					}
					return selected;
				} else {
					// In other styles the release saves the dragged position before the container
					// is told the selection changed at the release point.
					commitPosition();
					nativeNoteContainer.onSelectionChanged(rawX, rawY, true);
					return selected;
				}
		}
		return selected;
	}
	
	public void commitPosition() {
		if(released) return;
		
		// Turns the screen position of the content's corner into unzoomed page space. Example:
		// layoutLeft 105, padding 15, page x 20, zoom 2 gives (105+15-20)/2 = 50.
		PointF point = new PointF((layoutLeft + padding - cxNoteContainer.getPageLTPoint().x)/ zoomValue,
				(layoutTop + padding - cxNoteContainer.getPageLTPoint().y) / zoomValue);
		
		
		pageLeft = point.x - padding + cxNoteContainer.getBookOffsetX();
		pageTop = point.y - padding;
		// The page size is rebuilt from the bound size, which already includes the padding.
		pageRight = pageLeft + (boundRight - boundLeft);
		pageBottom = pageTop + (boundBottom - boundTop);
		
		// The gap between the new page origin and the bind-time bounds is used to shift the stored
		// freehand segments by the same amount.
		float offsetX = pageLeft - boundLeft;
		float offsetY = pageTop - boundTop;
		
		if(mode == 5) {
			liberalLine.offset(offsetX, offsetY);
		}
		cxNoteContainer.noteManager.updateNoteLocation(this, null, point);
	}
	
	/**
	 * Stores the zoom and pan, then marks the layer dirty so applyLayout recomputes the rectangle
	 * from the page fields instead of reusing it.
	 */
	public void applyZoom(float zoom, float tx, float ty) {
		zoomValue = zoom;
		panX = tx;
		panY = ty;
		dirty = true;
		
		applyLayout();
		invalidate();	
	}

	/**
	 * Makes the current on-screen rectangle the new base, so the next applyLayout scales from
	 * where the view is now.
	 */
	public void saveBounds() {
		pageLeft = layoutLeft;
		pageTop = layoutTop;
		pageRight = layoutRight;
		pageBottom = layoutBottom;
		
	}	
	
	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void highlight() {
		if(paint != null) {
			// Adds a drop shadow to the shape through the paint; unhighlight removes it.
			paint.setShadowLayer(5, 3, 3, 0xA01F1F1F);
		}
		invalidate();
	}
	
	@Override
	public void unhighlight() {
		setBackgroundColor(0x01000000);	
		if(paint != null) {
			paint.clearShadowLayer();
		}

		invalidate();
	}

	public float getmZoomCurValue() {
		return zoomValue;
	}

	public void setmZoomCurValue(float zoomValue) {
		this.zoomValue = zoomValue;
	}
	
	public float getmPaintCurWidth() {
		return paintWidth;
	}

	public void setmPaintCurWidth(float paintWidth) {
		this.paintWidth = paintWidth;
		if (paint != null)
			paint.setStrokeWidth(paintWidth);
	}
	
	@Override
	public void setColor(int color) {
		this.color = color;
		if(paint != null) {
			paint.setColor(color);
		}
		// Changing the color also calls commitPosition, which reports the layer to the note
		// manager again along with its point.
		commitPosition();
		invalidate();
	}
	
	public int getColor() {
		return color;
	}
	
	@Override
	public void discard() {
		if(released) return;

		// Takes the layer off the note manager and the container's active list and puts it in the
		// recycled list, then reset clears it so it can be bound again.
		cxNoteContainer.noteManager.removeNote(this, null);
		cxNoteContainer.noteLayers.remove(this);
		cxNoteContainer.recycledLayers.add(this);
		
		// reset the layer
		reset();
	}

	// 画笔宽度设置
	@Override
	public void setPenWidth(int width) {// 刷新画笔宽度
		// Like setColor, this stores the new width and then goes through commitPosition so the
		// change is reported to the note manager.
		paintWidth = width;
		if (paint != null)
			paint.setStrokeWidth(paintWidth);
		commitPosition();
		invalidate();
	}

	public int getPenWidth() {
		return (int) paintWidth;
	}
}
