/*
 * Turns horizontal swipes and taps into page steps and tap callbacks in place of the ViewPager's
 * own dragging. With smallWindow at 0 the pager takes each gesture from its children at
 * ACTION_DOWN. onTouchEvent stores the down and up points, and handlePageSwipe compares them to
 * step one page or to report a tap through PageMotionListener, which can veto a step. With
 * smallWindow at 1 touches are declined.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdjustVIewpager extends ViewPager {
    int downX = 0;
    int upX = 0;
    int upY = 0;
    int downY = 0;
    private int smallWindow = 0;

    private PageMotionListener motionListener;

    public AdjustVIewpager(Context context) {
        super(context);
    }

    public AdjustVIewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Claiming ACTION_DOWN routes the rest of the gesture to onTouchEvent rather than to child
     * views.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (smallWindow == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                if (smallWindow == 1) return false;
                if (!handlePageSwipe()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed without calling super, so pages never follow the finger;
                // paging happens only at ACTION_UP.
                return false;

            default:
                break;
        }
        if (smallWindow == 1) return false;
        return true;
    }

    private boolean handlePageSwipe() {
        if (motionListener == null) return true;
        // Positive means the finger moved left: down at 300 and up at 150 gives 150, which is over
        // 100, so the next page shows.
        int distacneX = downX - upX;
        int distanceY = downY - upY;
        downX = upX = downY = upY = 0;
        int currentItem = this.getCurrentItem();
        // An adapter must be set whenever a listener is, since it is dereferenced here.
        int lastItemCount = getAdapter().getCount();
        //上一页
        if (distacneX < -100) {
            if (motionListener.canGoPrevious()) {
                if (currentItem > 0) {
                    this.setCurrentItem(currentItem - 1);
                    return true;
                }
            }
        }
        //下一页
        else if (distacneX > 100) {
            if (motionListener.canGoNext()) {
                if (currentItem < lastItemCount) {
                    this.setCurrentItem(currentItem + 1);
                    return true;
                }
            }
        }
        //点击判断
        else {
            // A gesture that stays within 100 px sideways counts as a tap only if it moved under
            // 100 px vertically and under 10 px sideways.
            if (Math.abs(distanceY) > 100) {
                return false;
            }
            if (distacneX > -10 && distacneX < 10) {
                motionListener.onTap();
            }
        }
        return false;
    }

    public void setSmallWindow(int smallWindow) {
        this.smallWindow = smallWindow;
    }

    public void setOnMotionToNextPageListener(PageMotionListener listener) {
        this.motionListener = listener;
    }

    public interface PageMotionListener {
        boolean canGoNext();

        boolean canGoPrevious();

        void onTap();
    }

}
