/*
 * A ListView that ignores selection jumps right after its own height changes and can drag a
 * floating bitmap over its rows. onSizeChanged stamps the time into the static fields of
 * ResizeTimestamps, and setSelectionFromTop checks those stamps. startDrag turns on drag mode, and
 * from then on dispatchTouchEvent keeps every touch event from the list. Moves shift the drawn
 * bitmap, and an up event ends the drag and reports raw screen coordinates to the DropListener.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elnoren.mobile.app.ResizeTimestamps;

public class CreateNoticeListView extends ListView {

    /**
     * Holds view-local coordinates. startDrag replaces it with the caller's Point, and moveDrag
     * then changes that same object in place.
     */
    private Point dragPoint = new Point();
    private Bitmap dragBitmap;
    private boolean dragging;


    private DropListener dropListener;

    public CreateNoticeListView(Context context) {
        super(context);

    }

    public CreateNoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Goes straight to the ListView implementation, past the 300 ms check in the override below.
     */
    public void setSelectionFromTopDirect(int position, int y) {
        super.setSelectionFromTop(position, y);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    // Ignores selection requests that arrive within 300 ms of a height change.
    @Override
    public void setSelectionFromTop(int position, int y) {
        // Example: the height grew at t=1000 and this call comes at t=1200. The gap of 200 is not
        // over 300, so the call is dropped.
        if ((System.currentTimeMillis() - ResizeTimestamps.heightIncreasedTime) > 300
                && (System.currentTimeMillis() - ResizeTimestamps.heightDecreasedTime) > 300) {
            super.setSelectionFromTop(position, y);
        }
        // Both stamps are cleared after every call, so only the first selection request after a
        // resize can be dropped.
        ResizeTimestamps.heightIncreasedTime = 0;
        ResizeTimestamps.heightDecreasedTime = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An unchanged height also counts as a decrease.
        if (h > oldh){
            ResizeTimestamps.heightIncreasedTime = System.currentTimeMillis();
        } else  {
            ResizeTimestamps.heightDecreasedTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs after the children are drawn, so the bitmap sits on top, centred on dragPoint. A
        // 100x40 bitmap at (200,300) is drawn from (150,280).
        super.dispatchDraw(canvas);
        if (!dragging){
            return;
        }

        if (dragBitmap  != null) {
            int bitW = dragBitmap.getWidth();
            int bitH = dragBitmap.getHeight();
            canvas.drawBitmap(dragBitmap,
                    dragPoint.x - (bitW / 2f),
                    dragPoint.y - (bitH /2f), null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While dragging, every event is consumed, so the rows and list scrolling never see it.
        // Only move, up and cancel change anything.
        if (dragging) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    moveDrag(ev);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    endDrag(ev);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    dragging = false;
                    postInvalidate();
                }
            }
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * The point must be in this view's coordinates, because moveDrag later writes getX/getY into
     * it.
     */
    public void startDrag(Bitmap bitmap, Point point) {
        dragBitmap = bitmap;
        dragging = true;
        dragPoint = point;
        postInvalidate();
    }


    private void moveDrag(MotionEvent ev) {
        dragPoint.x = (int) ev.getX();
        dragPoint.y = (int) ev.getY();
        postInvalidate();
    }

    /**
     * The listener gets raw screen coordinates, unlike dragPoint, which is view-local.
     */
    private void endDrag(MotionEvent ev) {
        dragging = false;
        postInvalidate();
        if (dropListener != null) {
            dropListener.drop((int)ev.getRawX(), (int)ev.getRawY());
        }
    }

    public interface DropListener {
        void drop(int rawX, int rawY);
    }
}
