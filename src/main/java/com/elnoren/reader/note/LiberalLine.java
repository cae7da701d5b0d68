package com.elnoren.reader.note;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-hand pen line (note mode 5). Its points are kept in page units (view pixels less the
 * page's top-left point, divided by the zoom). The offset is where the first point lies from the
 * top-left of the note layer that shows the line.
 */
public class LiberalLine {

    private List<PointF> points = new ArrayList<>();
    private float offsetX;
    private float offsetY;
    private int penWidth = 1;
    // The page's top-left point and zoom of the view the line is drawn in.
    private float pageX;
    private float pageY;
    private float zoom = 1;

    /** The finger went down at view point (x, y). */
    public void start(float x, float y, float zoom, float pageX, float pageY) {
        this.zoom = zoom;
        this.pageX = pageX;
        this.pageY = pageY;
        points = new ArrayList<>();
        points.add(new PointF((x - pageX) / zoom, (y - pageY) / zoom));
    }

    /** The finger moved to view point (x, y); returns the view area the new piece covers. */
    public Rect lineTo(float x, float y, float zoom, float pageX, float pageY) {
        if (points.isEmpty()) {
            start(x, y, zoom, pageX, pageY);
            return null;
        }
        PointF last = points.get(points.size() - 1);
        points.add(new PointF((x - pageX) / zoom, (y - pageY) / zoom));
        float lastX = last.x * zoom + pageX;
        float lastY = last.y * zoom + pageY;
        int pad = penWidth + 1;
        return new Rect((int) Math.min(lastX, x) - pad, (int) Math.min(lastY, y) - pad,
                (int) Math.max(lastX, x) + pad, (int) Math.max(lastY, y) + pad);
    }

    /** The line's bounds in the view. */
    public float getLeft() {
        float min = Float.MAX_VALUE;
        for (PointF p : points) {
            min = Math.min(min, p.x);
        }
        return points.isEmpty() ? 0 : min * zoom + pageX;
    }

    public float getTop() {
        float min = Float.MAX_VALUE;
        for (PointF p : points) {
            min = Math.min(min, p.y);
        }
        return points.isEmpty() ? 0 : min * zoom + pageY;
    }

    public float getRight() {
        float max = -Float.MAX_VALUE;
        for (PointF p : points) {
            max = Math.max(max, p.x);
        }
        return points.isEmpty() ? 0 : max * zoom + pageX;
    }

    public float getBottom() {
        float max = -Float.MAX_VALUE;
        for (PointF p : points) {
            max = Math.max(max, p.y);
        }
        return points.isEmpty() ? 0 : max * zoom + pageY;
    }

    /** The note layer will start at view point (left, top): the offset of the first point from it. */
    public void adjust(float zoom, float left, float top) {
        if (points.isEmpty()) {
            return;
        }
        offsetX = points.get(0).x - (left - pageX) / zoom;
        offsetY = points.get(0).y - (top - pageY) / zoom;
    }

    /** Moves every point by (dx, dy) page units (the layer was moved). */
    public void offset(float dx, float dy) {
        for (PointF p : points) {
            p.offset(dx, dy);
        }
    }

    /** Draws the line being drawn, in view pixels. */
    public void draw(Canvas canvas, Paint paint) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).x * zoom + pageX;
            float y = points.get(i).y * zoom + pageY;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        drawPath(canvas, paint, path);
    }

    /** Draws the line inside its note layer, the layer's padding around it, at the zoom, through the matrix if given. */
    public void draw(Canvas canvas, Paint paint, Matrix matrix, float padding, float zoom) {
        if (points.isEmpty()) {
            return;
        }
        PointF first = points.get(0);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = (points.get(i).x - first.x + offsetX) * zoom + padding;
            float y = (points.get(i).y - first.y + offsetY) * zoom + padding;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (matrix != null) {
            path.transform(matrix);
        }
        drawPath(canvas, paint, path);
    }

    private void drawPath(Canvas canvas, Paint paint, Path path) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setPenWidth(int penWidth) {
        this.penWidth = penWidth;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }
}
