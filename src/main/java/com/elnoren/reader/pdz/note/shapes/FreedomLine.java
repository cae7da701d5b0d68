/*
 * Records a freehand stroke as a smoothed quadratic curve while the finger moves, and keeps the
 * touched points so the same curve can be rebuilt, moved and saved. Touch down starts the live
 * path, each move extends it and appends a point, and touch up puts the start point at the front
 * of the list.
 */
package com.elnoren.reader.pdz.note.shapes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnoren.reader.pdz.note.NoteData;

public class FreedomLine extends NoteShape {
    @Override
    public void onTouchDown(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public void onTouchUp(float x, float y) {
        // The start point is added only on touch up, placed before all move points so that
        // buildPath begins at it.
        points.add(0, startPoint);
        path.computeBounds(bounds, true);
    }

    /**
     * Each segment uses the previous touch as its control point and ends halfway to the new touch,
     * which rounds the corners between samples.
     */
    @Override
    public void onTouchMove(float lastX, float lastY, float x, float y) {
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        points.add(new PointF(x, y));
        path.computeBounds(bounds, true);
    }

    /**
     * Rebuilds the stroke with the same midpoint rule as onTouchMove; points (0,0),(10,0),(20,10)
     * give curves ending at (5,0) and then (15,5).
     */
    @Override
    public Path buildPath() {
        if (points == null || points.isEmpty())
            return null;
        Path path = new Path();
        float lastX = points.get(0).x;
        float lastY = points.get(0).y;
        path.moveTo(lastX, lastY);
        for (int i = 1; i < points.size(); i++) {
            PointF pointF = points.get(i);
            path.quadTo(lastX, lastY, (pointF.x + lastX) / 2, (pointF.y + lastY) / 2);
            lastX = pointF.x;
            lastY = pointF.y;
        }
        return path;
    }


    /**
     * The stored points are shifted in place along with the path, so a later buildPath or
     * toNoteData keeps the move.
     */
    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }
    }

    @Override
    public void moveBy(float sx, float sy) {
        offset(-sx, -sy);
    }

    /**
     * The curve's bounds are widened by 10 on every side, so a thin stroke can still be picked.
     */
    @Override
    public boolean contains(float x, float y) {
        path.computeBounds(bounds, true);
        RectF range = new RectF(bounds);
        final float OFFSET = 10;
        range.left -= OFFSET;
        range.top -= OFFSET;
        range.right += OFFSET;
        range.bottom += OFFSET;
        return range.contains(x, y);
    }

    @Override
    public NoteData toNoteData() {
        NoteData data = super.toNoteData();
        data.toolName = "FreedomLine";
        // The list reference itself is stored, so later changes to this shape's points also show
        // in the data.
        data.points = points;
        return data;
    }
}
