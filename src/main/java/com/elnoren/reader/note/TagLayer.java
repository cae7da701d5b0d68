/*
 * Shows one note tag on the reading page and keeps its on-screen box in step with book
 * coordinates. bind loads a pooled instance with page coordinates and links it to its container,
 * pop-up container and note view. setScale, setOffset and setScaleAndOffset recompute the box and
 * call layout, and onDraw lays it out again on every draw. In note mode a drag moves the box
 * inside the page bounds, and release converts it back to page coordinates and stores it in the
 * note document. delete moves the tag from the container's active list to its recycled list and
 * resets it.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import org.w3c.dom.Element;

/**
 * 阅读界面标签层，包括标签图标，和标签文本
 */
public class TagLayer extends LinearLayout implements NoteItem {

    /**
     * pageX and pageY are the position given to bind, in page coordinates; anchorX takes the box's
     * left edge after a drag.
     */
    public float pageX, pageY, anchorX;
    /**
     * Current box in parent coordinates, passed to layout(); written by bind, by the apply methods
     * and by drags.
     */
    private float left, top, right, bottom;
    /**
     * Box at bind time, shifted right by the container's book offset; its width and height serve
     * as the tag size when scaling or storing.
     */
    public float bookX, bookY, bookRight, bookBottom;
    /**
     * Box of the last stored position, in the same frame as the book fields; updateBookCoords
     * writes it and applyLayoutWithOffset lays out from it.
     */
    public float savedX, savedRight, savedY, savedBottom;
    public float lastRawY;
    /**
     * Set by the scale and offset setters, and cleared once the matching apply method has
     * recomputed the box.
     */
    private boolean pendingScale, pendingOffset;
    private float pivotX, pivotY;
    private NoteContainer container;
    private NotePopViewContainer popContainer;
    private NoteView noteView;
    private float touchOffsetX, touchOffsetY;
    public int color;

    public String text;    // 标签文本内容
    public boolean active;   // 是否已绑定并显示
    public boolean recycled;
    private float scale, lastScale;
    private float offsetX, offsetY;  // 位置偏移
    private PointF touchDownPoint;
    private boolean selected;

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private ImageView iconView;  // 标签图标
    public TextView label;   // 标签文本

    public Element element, sourceElement; //对应DOM节点

    public TagLayer(Context context) {
        super(context);
        // A LinearLayout skips onDraw unless this is turned off, and onDraw is where the box is
        // laid out again.
        this.setWillNotDraw(false);
        setBackgroundColor(0x01000000);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getResId(context, "layout", "taglyr_items"), this);
        label = (TextView) findViewById(ResourceUtil.getResId(context, "id", "mTagStr"));
        iconView = (ImageView) findViewById(ResourceUtil.getResId(context, "id", "mTagImg"));
        text = "";
        active = false;
        recycled = false;
        scale = 1;
        // With 0 here, a first setScale with any nonzero scale always marks a pending rescale.
        lastScale = 0;
        offsetX = offsetY = 0.0f;
        touchDownPoint = new PointF();
    }

    public void bind(float x, float y, float w, float h, float scale, String text,
                     NoteContainer nc, NotePopViewContainer npvc, NoteView nv) {
        noteView = nv;
        container = nc;
        popContainer = npvc;
        pageX = x;
        pageY = y;
        // w and h are used as the right and bottom edges, not sizes. For example, x=20, y=30,
        // w=80, h=60 with a book offset of 100 give a box from (120,30) to (180,60).
        anchorX = nc.getBookOffsetX() + x;
        bookX = pageX + nc.getBookOffsetX();
        bookY = pageY;
        bookRight = w + nc.getBookOffsetX();
        bookBottom = h;
        savedX = bookX;
        savedY = bookY;
        savedRight = bookRight;
        savedBottom = bookBottom;
        this.scale = scale;
        this.text = text;
        color = nv.paintColor;
        // The OR with 0xff000000 forces full alpha on the label, whatever alpha the pen color has.
        label.setTextColor(color | 0xff000000);

        active = true;
        recycled = false;
        left = bookX;
        top = bookY;
        right = bookRight;
        bottom = bookBottom;
        selected = false;
    }

    public void reset() {
        pageX = 0.0f;
        pageY = 0.0f;
        anchorX = 0.0f;
        bookX = 0.0f;
        bookY = 0.0f;
        bookRight = 0.0f;
        bookBottom = 0.0f;
        lastRawY = 0.0f;
        text = "";

        // Shrinks the view to a 1 px box. Scale, offsets, color and the saved box are left as they
        // are; bind sets scale and the saved box again.
        this.layout(0, 0, 1, 1);
        setBackgroundColor(0x01000000);
        touchOffsetX = touchOffsetY = 0.0f;
        active = false;
        recycled = true;
        selected = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An unbound tag skips relayout and its own drawing.
        if (!active) {
            return;
        }

        // Lays out on every draw, so the box written by a drag takes effect once invalidate
        // triggers a draw.
        applyLayoutWithOffset();

        super.onDraw(canvas);
    }

    private void applyLayoutWithScale() {
        if (pendingScale) {
            // Above 1, the book box is scaled and shifted by the pivot: bookX 120, scale 2 and
            // pivotX -50 give left 190. At or below 1, scale is clamped to 1 and the unscaled box
            // comes back.
            if (scale > 1) { // 修正缩放中的尺寸
                left = bookX * scale + pivotX;
                right = bookRight * scale + pivotX;
                top = bookY * scale + pivotY;
                bottom = bookBottom * scale + pivotY;
            } else {
                scale = 1;
                left = bookX;
                top = bookY;
                right = bookRight;
                bottom = bookBottom;
            }

            pendingScale = false;
        }

        this.layout((int)(left + offsetX), (int)(top + offsetY), (int)(right + offsetX), (int)(bottom + offsetY));
    }

    private void applyLayoutWithOffset() {
        if (pendingOffset) {
            // At scale 1 the container's scroll is reset and the saved box is shifted by the
            // offset. Otherwise the saved left is scaled about the book offset: savedX 120, book
            // offset 100, scale 2 and offsetX 10 give left 150, and width 60 becomes 120, so right
            // is 270.
            if (scale == 1) {
                container.scrollTo(0, 0);
                container.scrolled = false;
                left = savedX + offsetX;
                top = savedY + offsetY;
                right = savedRight + offsetX;
                bottom = savedBottom + offsetY;
            } else {
                left = (savedX - container.getBookOffsetX()) * scale + offsetX + container.getBookOffsetX();
                top = savedY * scale + offsetY;
                right = left + (bookRight - bookX) * scale;
                bottom = top + (bookBottom - bookY) * scale;
            }

            pendingOffset = false;
        }

        this.layout((int)left, (int)top, (int)right, (int)bottom);
    }

    public void setOffset(float deltaX, float deltaY) {
        offsetX = deltaX;
        offsetY = deltaY;
        applyLayoutWithScale();
        invalidate();
    }


    public void setScale(float s, float px, float py) {
        scale = s;
        // A new pivot is taken only when the scale changes; repeating a scale just lays out the
        // box again with the current offset.
        if (scale != lastScale) {
            pendingScale = true;
            pivotX = px;
            pivotY = py;
        }

        lastScale = scale;
        applyLayoutWithScale();
        invalidate();
    }

    public void setScaleAndOffset(float s, float x, float y) {
        scale = s;
        offsetX = x;
        offsetY = y;
        pendingOffset = true;
        applyLayoutWithOffset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noteView == null) {
            return false;
        }
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                popContainer.onSelectionChanged(0, 0, false);
                touchDownPoint.set(x, y);
                // Grab point inside the box, so the same point of the tag stays under the finger
                // while dragging.
                touchOffsetX = x - getLeft();
                touchOffsetY = y - getTop();
                popContainer.noteList.add(this);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (noteView.noteStyle != 0) { // 标注模式操作
                    if (!recycled) {
                        left = (int) (x - touchOffsetX);
                        top = (int) (y - touchOffsetY);

                        // Clamp inside the page. For example, with page left 50, page width 400
                        // and tag width 60, a drag to left 420 gives right 480; right is cut to
                        // 450 and left becomes 390.
                        if (left < container.getPageLTPoint().x)
                            left = container.getPageLTPoint().x;
                        if (top < container.getPageLTPoint().y)
                            top = container.getPageLTPoint().y;

                        right = (int) (left + getWidth());
                        if (right > container.getPageLTPoint().x + container.getCurBookWidth()) {
                            right = container.getPageLTPoint().x + container.getCurBookWidth();
                            left = right - getWidth();
                        }

                        bottom = (int) (top + getHeight());
                        if (bottom > container.getPageLTPoint().y + container.getCurBookHeight()) {
                            bottom = container.getPageLTPoint().y + container.getCurBookHeight();
                            top = bottom - getHeight();
                        }

                        lastRawY = event.getRawY();
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!recycled) {
                    if(noteView.noteStyle != 0) {
                        popContainer.onSelectionChanged((int) x, (int) y, true); // 更新气泡位置
                    }

                    // Only exact equality of raw coordinates counts as a tap; any movement stores
                    // the new position instead.
                    if (touchDownPoint.equals(x, y)) {
                        if(noteView.noteStyle == 0) {
                            popContainer.setSelectedNote(this);
                            popContainer.onSelectionChanged((int) x, (int) y, true);
                        }
                    } else {
                        anchorX = left;
                        updateBookCoords();
                    }
                }
                break;
            }
        }

        // In note mode only a selected tag consumes the touch. A false result on ACTION_DOWN stops
        // the later events of that gesture here, so unselected tags let it pass.
        if (noteView.noteStyle == 0)
            return true;
        else
            return selected;
    }

    /** Places the tag at its box again (after a bind or a move). */
    public void updateLayout() {
        applyLayoutWithOffset();
    }

    /** Drops the drawing kept of the tag: its label text changed. */
    public void releaseBitmaps() {
        // Copies the text field into the label, so text must be set before this call.
        label.setText(text);
        destroyDrawingCache();
        invalidate();
    }

    public void updateBookCoords() {
        // Removes the scale relative to the page's top-left corner: page left 50, box left 150 and
        // scale 2 give page x 50. The saved box keeps the bind-time size.
        PointF p = new PointF((left - container.getPageLTPoint().x) / scale,
                (top - container.getPageLTPoint().y) / scale);
        container.noteDocument.updateNoteLocation(null, this, p);
        savedX = p.x + container.getBookOffsetX();
        savedY = p.y;
        savedRight = savedX + (bookRight - bookX);
        savedBottom = savedY + (bookBottom - bookY);
    }

    @Override
    public void onEnterEdit() {
        // 不需要实现
    }

    @Override
    public void onExitEdit() {
        //不需要实现
    }

    @Override
    public void delete() {
        // This check keeps a tag from being removed, or added to the recycled list, twice.
        if (recycled) { //经过回收的不可能再删除
            return;
        }

        container.noteDocument.removeNote(null, this); // 从dom树中删除

        container.activeNotes.remove(this);  //从当前列表中删除
        container.recycledNotes.add(this);     //加入回收列表中

        reset();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        label.setTextColor(color | 0xff000000);
        // Also sends the current location to the note document through updateBookCoords.
        updateBookCoords();
        invalidate();
    }

    @Override
    public void setPenWidth(int width) {

    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }
}
