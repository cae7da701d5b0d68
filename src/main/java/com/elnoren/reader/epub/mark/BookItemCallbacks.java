package com.elnoren.reader.epub.mark;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch steps of a page view that the mark handler (underline, highlight, notes) takes: the
 * press, the lift of a tap, a single tap, a long press, a move and the lift. A true result means
 * the handler consumed the event.
 */
public interface BookItemCallbacks {
    void onTouchDown(View view, MotionEvent event);

    boolean onTapUp(View view, MotionEvent event);

    boolean onSingleTap(View view, MotionEvent event);

    boolean onLongPress(View view, MotionEvent event);

    boolean onTouchMove(View view, MotionEvent event);

    void onTouchUp(View view, MotionEvent event);
}
