/*
 * Follows a left drag on the row content and settles it fully open or closed.
 * onInterceptTouchEvent watches a gesture and takes it over once the finger has moved horizontally
 * past the touch slop. onTouchEvent then moves the content with the finger, and on release
 * animates it to one end. Both handlers share downX, downY, dragging and startTranslation. open
 * and close update the open flag and call the listener only when the state actually changes.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that slides left to show the menu behind it (a delete button). Its first child is
 * the menu, aligned to the right; its last child is the row's content, which moves. A left drag
 * past half the menu's width opens the row, anything less closes it again.
 */
public class SwipeLeftDeleteItem extends FrameLayout {

    private static final long ANIMATION_MS = 200;

    /**
     * How far in pixels the finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    /**
     * When false, both touch handlers hand events straight to FrameLayout, and setCanSlide snaps
     * the row shut without animation.
     */
    private boolean canSlide = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * The content's offset when the drag began, so dragging an already open row starts from minus
     * the menu width.
     */
    private float startTranslation;
    private OnSwipeListener listener;

    public SwipeLeftDeleteItem(Context context) {
        this(context, null);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
        if (!canSlide) {
            close(false);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animate) {
        View content = getContent();
        if (content == null) {
            return;
        }
        // Moves the content even when already open, but the listener hears only the change from
        // closed to open.
        moveTo(content, -getMenuWidth(), animate);
        if (!open) {
            open = true;
            if (listener != null) {
                listener.onOpen(this);
            }
        }
    }

    public void close(boolean animate) {
        View content = getContent();
        if (content == null) {
            return;
        }
        moveTo(content, 0, animate);
        if (open) {
            open = false;
            if (listener != null) {
                listener.onClose(this);
            }
        }
    }

    /** Sets the row back over its menu, as {@link #close(boolean)}. */
    public void setExpanded(boolean animate) {
        close(animate);
    }

    private View getContent() {
        // The last child is the content; a row with no children gives null, and then open and
        // close do nothing.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getMenuWidth() {
        // With one child there is no menu. A width of 0, which also holds before layout, turns
        // swiping off in both touch handlers.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void moveTo(View content, float x, boolean animate) {
        // Cancels any running animation first, so an earlier animation cannot finish later and
        // undo this move.
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(x).setDuration(ANIMATION_MS).start();
        } else {
            content.setTranslationX(x);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide || getMenuWidth() == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Takes over only horizontal moves. With a slop of 16, dx 30 and dy 10 start a
                // drag, while dx 30 and dy 40 leave the gesture to the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(dx);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startDrag(float dx) {
        dragging = true;
        View content = getContent();
        startTranslation = content != null ? content.getTranslationX() : 0;
        // Keeps the parent list from taking the gesture back for vertical scrolling while the row
        // is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            // Reports a start only when the drag heads toward a change: left on a closed row,
            // right on an open one.
            if (dx < 0 && !open) {
                listener.onStartOpen(this);
            } else if (dx > 0 && open) {
                listener.onStartClose(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide || getMenuWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Consuming the down lets the rest of the gesture arrive here when no child takes
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging) {
                    // Within the slop the move is consumed but the content stays put.
                    if (Math.abs(dx) <= touchSlop) {
                        return true;
                    }
                    startDrag(dx);
                }
                // Clamps between minus the menu width and 0. With a 200 px menu and an open row,
                // dx +50 gives -150, and dx -50 gives -250, which is held at -200.
                float x = Math.max(-getMenuWidth(), Math.min(0, startTranslation + dx));
                content.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu it opens, otherwise it closes: with a 200 px menu, -120
                    // opens (120 > 100) and -80 closes.
                    if (-content.getTranslationX() > getMenuWidth() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                    return true;
                }
                // A release with no drag, such as a tap, goes on to FrameLayout's handling.
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Opening and closing of a row. Each event has a second name some lists use; by default the
     * first name hands on to the second.
     */
    public interface OnSwipeListener {

        default void onOpen(SwipeLeftDeleteItem item) {
            onSwipeAdded(item);
        }

        default void onClose(SwipeLeftDeleteItem item) {
            onSwipeRemoved(item);
        }

        /**
         * A drag start toward opening is handed on to onSwipeEnded, and one toward closing (below)
         * to onSwipeMoved.
         */
        default void onStartOpen(SwipeLeftDeleteItem item) {
            onSwipeEnded(item);
        }

        default void onStartClose(SwipeLeftDeleteItem item) {
            onSwipeMoved(item);
        }

        default void onSwipeAdded(SwipeLeftDeleteItem item) {
        }

        default void onSwipeRemoved(SwipeLeftDeleteItem item) {
        }

        default void onSwipeEnded(SwipeLeftDeleteItem item) {
        }

        default void onSwipeMoved(SwipeLeftDeleteItem item) {
        }
    }
}
