/*
 * Turns single taps on a RecyclerView into item clicks carrying the tapped child view and its
 * layout position. A GestureDetector sees each intercepted event; taps landing outside any child
 * are ignored. Long presses get only the default handling, so onItemLongPress is never called from
 * here.
 */
package com.elnoren.mobile.audioplayer;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerItemListener itemListener;

    public RecyclerItemTouchListener(final RecyclerView recyclerView,
                                     final RecyclerItemListener itemListener) {
        this.itemListener = itemListener;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reads the outer field, so a listener set later through setItemListener receives
                // the clicks.
                if (RecyclerItemTouchListener.this.itemListener != null) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null) {
                        RecyclerItemTouchListener.this.itemListener.onItemClick(recyclerView, childView, recyclerView.getChildLayoutPosition(childView));
                    }
                }
                // Returning false keeps the tap from being claimed by onInterceptTouchEvent, so
                // the child views still receive it.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector's answer decides interception; with no detector nothing is intercepted.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(e);
        } else {
            return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * A replacement detector loses the tap-to-click handling built in the constructor, and null
     * turns interception off.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setItemListener(RecyclerItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
