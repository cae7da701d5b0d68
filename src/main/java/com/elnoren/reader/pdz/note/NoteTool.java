/*
 * A drawing brush that owns one Paint and shapes it by kind. setupPaint sets style and cap, and
 * for the two highlight kinds a fixed width. setWidth sets the width only for straight and
 * freehand lines, setColorSource pushes the colour in, and setShadow adds or clears a shadow.
 * getPaint returns the same Paint each time, so every change made through these setters stays on
 * it.
 */
package com.elnoren.reader.pdz.note;

import android.graphics.Paint;

import com.elnoren.reader.pdz.note.core.NoteBrush;
import com.elnoren.reader.pdz.note.core.NoteColorable;
import com.elnoren.reader.pdz.note.core.NoteItem;

public class NoteTool implements NoteBrush {
    public static final int KIND_NONE = 0;
    public static final int KIND_HIGHLIGHT_LINE = 1;
    public static final int KIND_NOTE_ICON = 2;
    public static final int KIND_STRAIGHT_LINE = 3;
    public static final int KIND_HIGHLIGHT_RECT = 4;
    public static final int KIND_FREEDOM_LINE = 5;
    public static final int KIND_6 = 6;

    /**
     * These are widths in Paint stroke units; SIZE_20 and SIZE_10 are the fixed widths of
     * highlight lines and highlight rectangles.
     */
    public static final int SIZE_1 = 1;
    public static final int SIZE_2 = 2;
    public static final int SIZE_5 = 5;
    public static final int SIZE_10 = 10;
    public static final int SIZE_20 = 20;
    public static final int SIZE_25 = 25;
    public static final int SIZE_30 = 30;
    public static final int SIZE_35 = 35;
    public static final int SIZE_40 = 40;

    private int toolKind;
    private float width;
    private NoteColorable color;
    private Paint paint;

    public NoteTool(int toolKind) {
        this.toolKind = toolKind;
        this.paint = new Paint();
    }

    @Override
    public NoteBrush setupPaint(NoteItem note) {
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Kinds with no case here, such as KIND_6, get only the three common settings above. For
        // the highlight kinds, the width set here overrides any earlier setWidth. The line kinds
        // are not touched here, so for them the call order does not matter.
        switch (toolKind) {
            case KIND_HIGHLIGHT_LINE:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeWidth(NoteTool.SIZE_20);
                break;
            case KIND_NONE:
            case KIND_NOTE_ICON:
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case NoteTool.KIND_STRAIGHT_LINE:
            case NoteTool.KIND_FREEDOM_LINE:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case NoteTool.KIND_HIGHLIGHT_RECT:
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(NoteTool.SIZE_10);
                break;
        }
        return this;
    }

    @Override
    public NoteBrush setColorSource(NoteColorable color) {
        this.color = color;
        this.paint.setColor(color.getColor());
        return this;
    }

    @Override
    public NoteBrush setWidth(float width) {
        this.width = width;
        // Other kinds keep the value only for getWidth, which for the two highlight kinds reports
        // the fixed size instead.
        if (toolKind == NoteTool.KIND_FREEDOM_LINE || toolKind == NoteTool.KIND_STRAIGHT_LINE) {
            paint.setStrokeWidth(width);
        }
        return this;
    }

    @Override
    public NoteBrush setShadow(boolean shadow) {
        if (shadow) {
            // Adds a shadow with radius 5, offset 3 to the right and 3 down.
            paint.setShadowLayer(5, 3, 3, 0xA01F1F1F);
        } else {
            paint.clearShadowLayer();
        }
        return this;
    }

    @Override
    public int getKind() {
        return toolKind;
    }

    @Override
    public NoteColorable getColorSource() {
        if (toolKind == NoteTool.KIND_NOTE_ICON) {
            // Each call for a note icon replaces the stored source with a new colour of value 0,
            // discarding whatever setColorSource set.
            return this.color = new NoteColor(0);
        }
        return color;
    }

    @Override
    public float getWidth() {
        if (toolKind == NoteTool.KIND_HIGHLIGHT_LINE) return NoteTool.SIZE_20;
        if (toolKind == NoteTool.KIND_HIGHLIGHT_RECT) return NoteTool.SIZE_10;
        return width;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }
}
