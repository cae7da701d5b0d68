/*
 * Receives a view's touch stream: onTouchStart and onTouchEnd return nothing, while the tap,
 * double-tap, fling and scroll handlers each return a boolean.
 */
package com.elnoren.reader.epub.mark;

import android.view.MotionEvent;
import android.view.View;

public interface MarkTouchListener {

    void onTouchStart(View widget, MotionEvent event);

    boolean handleTap(View widget, MotionEvent event);

    boolean handleDoubleTap(View widget, MotionEvent event);

    boolean handleFling(View widget, MotionEvent event);

    boolean handleScroll(View widget, MotionEvent event);

    void onTouchEnd(View widget, MotionEvent event);
}
