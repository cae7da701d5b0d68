package com.elnoren.reader.pdz.note.shapes;

import android.graphics.Path;

import com.elnoren.reader.pdz.note.NoteData;

public class HighLightRect extends NoteShape {
    @Override
    public void onTouchDown(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    @Override
    public void onTouchUp(float x, float y) {
        // startPoint is stored by reference, so later offsets of startPoint also move this entry.
        points.add(startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public void onTouchMove(float oldX, float oldY, float x, float y) {
        // Ignores moves within 2 units of the start on both axes.
        if (Math.abs(startPoint.x - x) < 2f && Math.abs(startPoint.y - y) < 2f)
            return;
        // The four branches order the corners so that left is less than right and top is less than
        // bottom; start (50,50) dragged to (20,80) gives the rectangle from (20,50) to (50,80).
        path.reset();
        if (startPoint.x < x) {
            if (startPoint.y < y)
                path.addRect(startPoint.x, startPoint.y, x, y, Path.Direction.CCW);
            else
                path.addRect(startPoint.x, y, x, startPoint.y, Path.Direction.CCW);
        } else {
            if (startPoint.y < y)
                path.addRect(x, startPoint.y, startPoint.x, y, Path.Direction.CCW);
            else
                path.addRect(x, y, startPoint.x, startPoint.y, Path.Direction.CCW);
        }


        endPoint.x = x;
        endPoint.y = y;
        // endPoint is added only when exactly one entry is already present, and it stays the same
        // object that later moves update.
        if (points.size() == 1) {
            points.add(endPoint);
        }
        path.computeBounds(bounds, true);
    }

    /**
     * Uses the same corner ordering as onTouchMove, driven by the stored points instead of the
     * touch; it needs at least two points and returns null for none.
     */
    @Override
    public Path buildPath() {
        if (points == null || points.isEmpty())
            return null;
        Path path = new Path();
        startPoint = points.get(0);
        endPoint = points.get(1);
        if (startPoint.x < endPoint.x) {
            if (startPoint.y < endPoint.y)
                path.addRect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, Path.Direction.CCW);
            else
                path.addRect(startPoint.x, endPoint.y, endPoint.x, startPoint.y, Path.Direction.CCW);
        } else {
            if (startPoint.y < endPoint.y)
                path.addRect(endPoint.x, startPoint.y, startPoint.x, endPoint.y, Path.Direction.CCW);
            else
                path.addRect(endPoint.x, endPoint.y, startPoint.x, startPoint.y, Path.Direction.CCW);
        }
        return path;
    }

    /**
     * Shifts the path through the base class and also moves the two corner objects, which
     * buildPath takes from points.
     */
    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        startPoint.x += dx;
        startPoint.y += dy;
        endPoint.x += dx;
        endPoint.y += dy;
    }

    @Override
    public void moveBy(float sx, float sy) {
        offset(-sx, -sy);
    }

    @Override
    public NoteData toNoteData() {
        NoteData data = super.toNoteData();
        data.toolName = "HighLight";
        return data;
    }
}
