package com.elnoren.reader.pdz.note.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.note.NoteData;
import com.elnoren.reader.pdz.note.NoteView;
import com.elnoren.reader.pdz.note.widget.NoteSubView;
import com.elnoren.reader.pdz.note.core.NoteBrush;
import com.elnoren.reader.pdz.note.core.NoteColorable;
import com.elnoren.reader.pdz.note.core.NoteItem;
import com.elnoren.reader.pdz.note.core.NoteSelectable;

import java.util.ArrayList;
import java.util.List;

public abstract class NoteShape implements NoteItem, NoteSelectable {


    /**
     * Color source: set by setTool, or filled lazily from the brush in getTool.
     */
    protected NoteColorable tool;
    protected NoteBrush style;
    protected float strokeWidth;

    protected boolean selected;
    protected Bitmap bitmap = null;

    /**
     * Anchor points set during touch handling; several subclasses store these same objects in
     * points.
     */
    protected PointF startPoint = new PointF();
    protected PointF endPoint = new PointF();
    protected String text = "";
    protected Path path = new Path();
    /**
     * Cached bounds of path, refreshed by offset, setPath, contains and toNoteData rather than on
     * every path edit.
     */
    protected RectF bounds = new RectF();
    public NoteSubView view;
    protected String remark = "";
    /**
     * Sampled geometry from which buildPath regenerates a path.
     */
    protected List<PointF> points = new ArrayList<>();

    public abstract void onTouchDown(float x, float y);

    public abstract void onTouchUp(float x, float y);

    public abstract void onTouchMove(float lastX, float lastY, float x, float y);

    public abstract Path buildPath();

    public void setLocked(boolean b) {

    }

    @Override
    public void setView(NoteSubView subView) {
        this.view = subView;
    }

    /**
     * Keeps the brush returned by setupPaint, which is given this shape, rather than the argument.
     */
    @Override
    public void setStyle(NoteBrush style) {
        this.style = style.setupPaint(this);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {

    }

    /**
     * Requires a style already set, because the width is also pushed to the brush.
     */
    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        style.setWidth(strokeWidth);
    }

    /**
     * Stores what applyTo returns after applying the tool to the current brush, so setStyle must
     * run first.
     */
    @Override
    public void setTool(NoteColorable tool) {
        this.tool = tool.applyTo(style);
    }

    /**
     * The paint width comes from the brush, not from strokeWidth, and selection turns on the brush
     * shadow.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        this.style.setShadow(isSelected());
        this.style.getPaint().setStrokeWidth(style.getWidth());
        canvas.drawPath(path, this.style.getPaint());
        canvas.restore();
    }

    @Override
    public void offset(float dx, float dy) {
        path.offset(dx, dy);
        path.computeBounds(bounds, true);
    }

    /**
     * Copies the given path into this shape's own Path, so later changes to the caller's path do
     * not affect the shape.
     */
    @Override
    public void setPath(Path path) {
        this.path.reset();
        this.path.addPath(path);
        this.path.computeBounds(bounds, true);
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Both detach and attach act only when the sub-view has a parent, and that parent is cast to
     * NoteView.
     */
    @Override
    public void detach() {
        if (this.view != null && this.view.getParent() != null) {
            ((NoteView) this.view.getParent()).onNoteEdited(this);
        }
    }

    @Override
    public void attach() {
        if (this.view != null && this.view.getParent() != null) {
            ((NoteView) this.view.getParent()).onNoteDeleted(this);
        }
    }

    @Override
    public void undo() {
        view.refresh();
    }

    @Override
    public void redo() {
        view.refresh();
    }

    // Maps a page coordinate to view coordinates using the current scale and offset.
    @Override
    public float toViewX(float x) {
        // With scale 2 and offsetX 15, x=10 maps to 35.
        return view.getNoteParams().getScale() * x + view.getNoteParams().offsetX;
    }

    @Override
    public float toViewY(float y) {
        return view.getNoteParams().getScale() * y + view.getNoteParams().offsetY;
    }

    @Override
    public NoteBrush getStyle() {
        return style;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * When no tool was set, falls back to the brush's color source and caches it.
     */
    @Override
    public NoteColorable getTool() {
        if (tool == null)
            tool = style.getColorSource();
        return tool;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    /**
     * Unpadded bounds test; the line subclasses widen it by 10.
     */
    @Override
    public boolean contains(float x, float y) {
        path.computeBounds(bounds, true);
        return bounds.contains(x, y);
    }

    /**
     * Pads by 10 page units before mapping, so the padding grows with the scale; it uses the
     * cached bounds without recomputing them.
     */
    @Override
    public Rect getViewRect() {
        final int offsetX = 10;
        final int offsetY = 10;
        Rect rect = new Rect();
        rect.left = (int) toViewX(bounds.left - offsetX);
        rect.top = (int) toViewY(bounds.top - offsetY);
        rect.right = (int) toViewX(bounds.right + offsetX);
        rect.bottom = (int) toViewY(bounds.bottom + offsetY);
        return rect;
    }

    @Override
    public List<PointF> getPoints() {
        return points;
    }

    /**
     * Page width and height are multiplied by pageScale and truncated to whole-number strings.
     * Start and end are the bounds corners; NoteIcon has an empty path, so its bitmap bounds are
     * used instead of path bounds.
     */
    @Override
    public NoteData toNoteData() {
        NoteData data = new NoteData();
        data.width = String.valueOf((int) (BookInfo.getInstance().getPageWidth() * view.getNoteParams().pageScale));
        data.height = String.valueOf((int) (BookInfo.getInstance().getPageHeight() * view.getNoteParams().pageScale));
        data.kind = getStyle().getKind();
        data.strokeWidth = getStyle().getWidth();
        data.colorValue = getStyle().getColorSource().getColor();
        if (this instanceof NoteIcon) {
            bounds = getBounds();
        } else
            path.computeBounds(bounds, true);
        data.startPoint.x = bounds.left;
        data.startPoint.y = bounds.top;
        data.endPoint.x = bounds.right;
        data.endPoint.y = bounds.bottom;
        data.remark = remark;
        return data;
    }
}
