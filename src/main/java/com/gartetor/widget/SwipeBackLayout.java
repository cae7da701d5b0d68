package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets the user close the screen by dragging it sideways from the
 * screen edge: past a third of the width the OnSwipeBackListener is called, otherwise the content
 * slides back. Callers wrap their content with wrap(View) and return the layout.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Drag from the left edge to the right (the default). */
    public static final int EDGE_LEFT = 1;
    /** Drag from the right edge to the left. */
    public static final int EDGE_RIGHT = 2;

    private final int touchSlop;
    private final int edgeSize;

    private boolean enableGesture = true;
    private int edgeOrientation = EDGE_LEFT;
    private OnSwipeBackListener swipeBackListener;
    private OnGestureCallback gestureCallback;

    private View contentView;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    /** Turns the gesture on from the left edge. */
    public void init() {
        enableGesture = true;
        edgeOrientation = EDGE_LEFT;
    }

    /** Same as {@link #init()}. */
    public void setup() {
        init();
    }

    /** Same as {@link #init()}. */
    public void enableSwipeBack() {
        init();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** EDGE_LEFT or EDGE_RIGHT: the edge a drag must start at. */
    public void setEdgeOrientation(int edgeOrientation) {
        this.edgeOrientation = edgeOrientation;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        swipeBackListener = listener;
    }

    public void setOnGestureCallback(OnGestureCallback callback) {
        gestureCallback = callback;
    }

    /** Puts content inside this layout (filling it) and returns this layout. */
    public View wrap(View content) {
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        removeAllViews();
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = content;
        return this;
    }

    /** Same as {@link #wrap(View)}. */
    public View wrapView(View content) {
        return wrap(content);
    }

    /** Same as {@link #wrap(View)}. */
    public View wrapContent(View content) {
        return wrap(content);
    }

    /** Same as {@link #wrap(View)}. */
    public View attachView(View content) {
        return wrap(content);
    }

    /** Same as {@link #wrap(View)}. */
    public View attachContent(View content) {
        return wrap(content);
    }

    private boolean gestureAllowed() {
        return enableGesture && contentView != null
                && (gestureCallback == null || gestureCallback.canSwipeBack());
    }

    private float dragDistance(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return edgeOrientation == EDGE_RIGHT ? -dx : dx;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureAllowed()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = edgeOrientation == EDGE_RIGHT ? downX >= getWidth() - edgeSize : downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = dragDistance(ev);
                if (tracking && distance > touchSlop && distance > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                tracking = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN && tracking && gestureAllowed()) {
                return true;
            }
            float moved = dragDistance(ev);
            if (ev.getAction() == MotionEvent.ACTION_MOVE && tracking && moved > touchSlop
                    && moved > Math.abs(ev.getY() - downY)) {
                dragging = true;
            } else {
                return super.onTouchEvent(ev);
            }
        }
        float distance = Math.max(0, dragDistance(ev));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(edgeOrientation == EDGE_RIGHT ? -distance : distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tracking = false;
                if (ev.getAction() == MotionEvent.ACTION_UP && distance > getWidth() / 3f && swipeBackListener != null) {
                    swipeBackListener.onSwipeBack();
                } else {
                    contentView.animate().translationX(0).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }

    /** Implementers override onSwipeBack or onSwipeBackFinished, which the first calls by default. */
    public interface OnSwipeBackListener {
        default void onSwipeBack() {
            onSwipeBackFinished();
        }

        default void onSwipeBackFinished() {
        }
    }

    /** Asked at each drag whether the screen may be swiped back now. */
    public interface OnGestureCallback {
        boolean canSwipeBack();
    }
}
