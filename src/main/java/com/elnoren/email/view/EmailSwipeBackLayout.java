package com.elnoren.email.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that swiping it sideways (from the left, the right or both, see
 * {@link Sliding}) past a third of the width slides the page out and finishes the activity, or
 * tells the {@link SwipeBackFinishListener} when one is set.
 */
public class EmailSwipeBackLayout extends FrameLayout {

    public enum Sliding {
        LEFT, RIGHT, ALL
    }

    public interface SwipeBackFinishListener {
        void onSwipeBackFinish();
    }

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private Sliding sliding = Sliding.LEFT;
    private boolean enableGesture = true;
    private SwipeBackFinishListener finishListener;

    public EmailSwipeBackLayout(Context context) {
        this(context, null);
    }

    public EmailSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /**
     * Moves the activity's content view into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /**
     * Puts the content back in place, e.g. when the page is shown again after a cancelled swipe.
     */
    public void resumeLayout() {
        if (content != null && content.getLeft() != 0) {
            content.offsetLeftAndRight(-content.getLeft());
        }
    }

    public void setSlidingMode(Sliding sliding) {
        this.sliding = sliding;
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    public void setSwipeBackFinishListener(SwipeBackFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Slides the page out to the right and finishes it.
     */
    public void scrollToFinish() {
        if (content != null && dragHelper.smoothSlideViewTo(content, getWidth(), 0)) {
            postInvalidateOnAnimation();
        } else {
            finish();
        }
    }

    private void finish() {
        if (finishListener != null) {
            finishListener.onSwipeBackFinish();
        } else if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableGesture && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (content != null && Math.abs(content.getLeft()) >= getWidth() && getWidth() > 0) {
            finish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = sliding == Sliding.LEFT ? 0 : -getWidth();
            int max = sliding == Sliding.RIGHT ? 0 : getWidth();
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            int target = 0;
            if (Math.abs(left) > getWidth() / 3) {
                target = left > 0 ? getWidth() : -getWidth();
            }
            dragHelper.settleCapturedViewAt(target, 0);
            postInvalidateOnAnimation();
        }
    }
}
