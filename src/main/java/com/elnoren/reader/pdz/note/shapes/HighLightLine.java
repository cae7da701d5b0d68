package com.elnoren.reader.pdz.note.shapes;

import android.graphics.Path;
import android.graphics.RectF;

import com.elnoren.reader.pdz.note.NoteData;

public class HighLightLine extends NoteShape {

    @Override
    public void onTouchDown(float x, float y) {
        path.moveTo(x, y);
        startPoint.x = x;
        startPoint.y = y;
    }

    /**
     * A tap with no accepted move still leaves one point in the list.
     */
    @Override
    public void onTouchUp(float x, float y) {
        if (points.isEmpty())
            points.add(startPoint);
        path.computeBounds(bounds, true);
    }

    @Override
    public void onTouchMove(float oldX, float oldY, float x, float y) {
        // Moves within 2 units of the start on both axes are ignored as jitter.
        if (Math.abs(startPoint.x - x) < 2f && Math.abs(startPoint.y - y) < 2f)
            return;
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        final float w = Math.abs(x - startPoint.x);//宽
        final float h = Math.abs(y - startPoint.y);//高

        // Snaps by comparing rise to run: start (0,0) and touch (30,10) give k≈0.33, so y becomes
        // 0 and the line ends at (30,0); touch (5,20) gives k=4, so x becomes 0. A purely vertical
        // drag has w=0, which makes k infinite, so x snaps to the start.
        if (h == 0)
            y = startPoint.y;
        else {
            float k = h / w;
            if (k < 1)
                y = startPoint.y;
            else {
                if (w != 0 && k > 1)
                    x = startPoint.x;
                else
                    x = startPoint.x;
            }
        }

        path.lineTo(x, y);
        endPoint.x = x;
        endPoint.y = y;

        // Each point is appended only once, so later moves update endPoint in place instead of
        // growing the list.
        if (points.isEmpty())
            points.add(startPoint);
        if (points.size() == 1)
            points.add(endPoint);

        path.computeBounds(bounds, true);
    }

    /**
     * Reads the first two points and rebinds startPoint and endPoint to them, so it needs at least
     * two points; it returns null for none.
     */
    @Override
    public Path buildPath() {
        if (points == null || points.isEmpty())
            return null;
        Path path = new Path();
        startPoint = points.get(0);
        endPoint = points.get(1);
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        return path;
    }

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
        data.toolName = "HighLight";
        return data;
    }
}
