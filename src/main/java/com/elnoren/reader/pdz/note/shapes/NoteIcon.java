package com.elnoren.reader.pdz.note.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.pdz.note.NoteData;

public class NoteIcon extends NoteShape {
    @Override
    public void onTouchDown(float x, float y) {

        startPoint.x = x;
        startPoint.y = y;
        points.add(startPoint);
    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override

    public void onTouchMove(float lastX, float lastY, float x, float y) {

    }

    /**
     * Draws only the bitmap at the anchor with no paint, so the base brush style and selection
     * shadow are not applied.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.drawBitmap(getBitmap(), startPoint.x, startPoint.y, null);
        canvas.restore();
    }

    /**
     * The icon has no outline; this method only restores the anchor from the first stored point
     * and returns an empty path.
     */
    @Override
    public Path buildPath() {
        startPoint = points.get(0);
        return new Path();
    }


    /**
     * Only the anchor moves here; bounds are then recomputed from it.
     */
    @Override
    public void offset(float dx, float dy) {
        startPoint.x += dx;
        startPoint.y += dy;
        getBounds();
    }

    @Override
    public void moveBy(float sx, float sy) {
        offset(-sx, -sy);
    }

    @Override
    public boolean contains(float x, float y) {
        getBounds();
        return bounds.contains(x, y);
    }

    @Override
    public Rect getViewRect() {
        // No extra padding is added here, because getBounds already pads by 10.
        getBounds();
        Rect rect = new Rect();
        rect.left = (int) toViewX(bounds.left);
        rect.top = (int) toViewY(bounds.top);
        rect.right = (int) toViewX(bounds.right);
        rect.bottom = (int) toViewY(bounds.bottom);
        return rect;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    private int getHalfWidth() {
        if (bitmap != null)
            return bitmap.getWidth() / 2;
        else
            return 10;

    }

    // Bitmap area around the anchor point, padded by 10 on each side.
    @Override
    public RectF getBounds() {
        // A 40x30 bitmap anchored at (100,200) gives bounds (90,190)-(150,240); with no bitmap,
        // the previous bounds are returned unchanged.
        if (bitmap != null) {
            bounds = new RectF(startPoint.x - 10, startPoint.y - 10
                    , startPoint.x + bitmap.getWidth() + 10, startPoint.y + bitmap.getHeight() + 10);
        }
        return bounds;
    }

    /**
     * Replaces the base start and end with the unpadded bitmap rectangle, so anchor (100,200) with
     * a 40x30 bitmap ends at (140,230); a bitmap must be set.
     */
    @Override
    public NoteData toNoteData() {
        NoteData noteData = super.toNoteData();
        noteData.toolName = "Note";
        noteData.text = text;
        noteData.order = 0;
        noteData.startPoint.x = startPoint.x;
        noteData.startPoint.y = startPoint.y;
        noteData.endPoint.x = startPoint.x + bitmap.getWidth();
        noteData.endPoint.y = startPoint.y + bitmap.getHeight();
        return noteData;
    }
}
