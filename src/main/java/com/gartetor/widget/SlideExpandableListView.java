/*
 * Lets rows of an expandable list slide sideways to show what lies behind their item_view child,
 * with how far each side can open taken from that child's negated left and right margins. A down
 * records the row under the finger and its limits. A move starts sliding once horizontal travel
 * passes the touch slop while vertical travel stays under it, then cancels the list's own handling
 * and scrolls the row. Up or cancel settles the row open or shut through a Scroller that
 * computeScroll drives frame by frame. A long click can also open the row, and slideView,
 * slidePosition and the scroller are shared by all these paths.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Scroller;

import com.gartetor.R;

public class SlideExpandableListView extends ExpandableListView {

    /**
     * Modes are compared with ==, so MODE_BOTH is a value of its own and is never tested bit by
     * bit.
     */
    public static int MODE_NONE = 0x00;
    public static int MODE_LEFT = 0x01;
    public static int MODE_RIGHT = 0x02;
    public static int MODE_BOTH = 0x03;

    private int slideMode = MODE_NONE;
    /**
     * Flat list position from pointToPosition; minus getFirstVisiblePosition it becomes the child
     * index of slideView.
     */
    private int slidePosition;
    private int downY;
    private int downX;
    /**
     * Set on each down only for the sides the mode allows; a side not set keeps its previous
     * value.
     */
    private int leftMaxScroll = 0;
    private int rightMaxScroll = 0;
    private boolean sliding = false;
    /**
     * Row being slid; computeScroll also scrolls this view, so it must stay set while the scroller
     * runs.
     */
    private View slideView;

    private boolean animating = false;//是否正在动画
    private boolean openLongClick = false;//是否开启长按出现侧滑功能
    private boolean downOnItem = false;//是否按下在item上

    private Scroller scroller;
    private int touchSlop;

    public SlideExpandableListView(Context context) {
        super(context);
        initSlide();
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlide();
    }

    public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSlide();
    }

    private void initSlide(){
        scroller =new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Opens only when long-click sliding is on and the press began on a row with item_view;
        // clearing downOnItem stops the same gesture from also starting a drag slide.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (slideView != null && SlideView.class.isInstance(slideView) && !((SlideView)slideView).isSlideEnabled()) {
                    return false;
                }
                if (openLongClick && downOnItem) {
                    openSlide();
                    downOnItem = false;
                    return true;
                }
                return false;
            }
        });
    }

    public void setSlideMode(int mode) {
        slideMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        switch(action){
            case MotionEvent.ACTION_DOWN:{
                if (slideMode == MODE_NONE) {
                    return super.onTouchEvent(ev);
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                slidePosition = pointToPosition(downX, downY);
                // A down during an animation closes the row and returns false, so the list gets
                // nothing more of this gesture.
                if (animating) {
                    closeSlide();
                    return false;
                }
                if (!scroller.isFinished()) {
                    return false;
                }
                if (slidePosition == AdapterView.INVALID_POSITION) {
                    return super.onTouchEvent(ev);
                }
                slideView = getChildAt(slidePosition - getFirstVisiblePosition());
                if (slideView != null && SlideView.class.isInstance(slideView) && !((SlideView)slideView).isSlideEnabled()) {
                    return super.onTouchEvent(ev);
                }
                View child = slideView.findViewById(R.id.item_view);
                if (child == null) {
                    //没有设置item_view的item不做侧滑操作
                    downOnItem = false;
                } else {
                    downOnItem = true;
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                    if (slideMode == MODE_BOTH) {
                        // A leftMargin of -200 gives a limit of 200 px.
                        leftMaxScroll = -params.leftMargin;
                        rightMaxScroll = -params.rightMargin;
                    } else if (slideMode == MODE_LEFT) {
                        leftMaxScroll = -params.leftMargin;
                    } else if (slideMode == MODE_RIGHT) {
                        rightMaxScroll = -params.rightMargin;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if (slideView != null && SlideView.class.isInstance(slideView) && !((SlideView)slideView).isSlideEnabled()) {
                    return super.onTouchEvent(ev);
                }
                if (downOnItem && slidePosition != AdapterView.INVALID_POSITION) {
                    // Later moves that fail this test leave sliding as it is, so a slide once
                    // started keeps following the finger.
                    if (Math.abs(ev.getX() - downX) > touchSlop
                            && Math.abs(ev.getY() - downY) < touchSlop) {
                        // Positive when the finger moves left, which scrolls the row content left
                        // and shows what lies on its right.
                        int phrase = downX - x;
                        if (phrase > 0 && (slideMode == MODE_BOTH || slideMode == MODE_RIGHT)) {
                            sliding = true;
                        } else if (phrase < 0 && (slideMode == MODE_BOTH || slideMode == MODE_LEFT)) {
                            sliding = true;
                        } else {
                            sliding = false;
                        }
                    }
                }
                if(sliding){
                    // The cancel copy ends the list's own press and scroll handling for this
                    // gesture before the row takes over.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (ev.getActionIndex()<<MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                    requestDisallowInterceptTouchEvent(true);
                    int phrase = downX - x;
                    if(phrase < 0 && (slideMode == MODE_BOTH || slideMode == MODE_LEFT)) {//left slide view
                        // Clamped to the limit: with leftMaxScroll 200, a drag giving -260 scrolls
                        // to -200.
                        if (Math.abs(phrase) > Math.abs(leftMaxScroll)) {
                            phrase = -Math.abs(leftMaxScroll);
                        }
                        slideView.scrollTo(phrase, 0);//滑到负数位置
                        return true;
                    } else if (phrase > 0
                            && (slideMode == MODE_BOTH || slideMode == MODE_RIGHT)) {//滑到正数位置
                        if (Math.abs(phrase) > Math.abs(rightMaxScroll)) {
                            phrase = Math.abs(rightMaxScroll);
                        }
                        slideView.scrollTo(phrase, 0);
                        return true;
                    } else {
                        // A direction the mode does not allow puts the row back at 0.
                        slideView.scrollTo(0, 0);
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                if (slideView != null && SlideView.class.isInstance(slideView) && !((SlideView)slideView).isSlideEnabled()) {
                    return super.onTouchEvent(ev);
                }
                if(sliding){
                    downOnItem = false;
                    sliding = false;
                    settleSlide();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setSlidePosition(int position){
        slidePosition = position;
        slideView = getChildAt(slidePosition - getFirstVisiblePosition());
    }

    /**
     * Opens past half the limit, otherwise closes: with rightMaxScroll 200, scrollX 120 meets 100
     * and opens, while 80 closes.
     */
    private void settleSlide(){
        if (slideMode == MODE_NONE) return;

        if (slideView.getScrollX() > 0 && (slideMode == MODE_BOTH || slideMode == MODE_RIGHT)) {//滑到正数位置
            if (slideView.getScrollX() >= rightMaxScroll / 2) {
                animateToRight();
            } else {
                closeSlide();
            }
        } else if (slideView.getScrollX() < 0 && (slideMode == MODE_BOTH || slideMode == MODE_LEFT)) {//滑到负数位置
            if (slideView.getScrollX() <= -leftMaxScroll / 2) {
                animateToLeft();
            } else {
                closeSlide();
            }
        } else {
            closeSlide();
        }
    }

    private void animateToLeft(){
        animating = true;
        // With leftMaxScroll 200 and scrollX -150, phrase is 50 and the scroll ends at -200 after
        // 50 ms, as the duration equals the distance.
        int phrase = leftMaxScroll + slideView.getScrollX();
        scroller.startScroll(slideView.getScrollX(), 0, -phrase, 0, Math.abs(phrase));
        postInvalidate();
    }

    private void animateToRight(){
        animating = true;
        // With rightMaxScroll 200 and scrollX 120, phrase is 80 and the scroll ends at 200 after
        // 80 ms.
        int phrase = rightMaxScroll - slideView.getScrollX();
        scroller.startScroll(slideView.getScrollX(), 0, phrase, 0, Math.abs(phrase));
        postInvalidate();
    }

    /**
     * animating is cleared only here, so after an open finishes the next down closes the row
     * rather than starting a new gesture.
     */
    private void closeSlide() {
        animating = false;
        if (scroller != null && slideView != null) {
            scroller.startScroll(slideView.getScrollX(), 0, -slideView.getScrollX(), 0,
                    Math.abs(slideView.getScrollX()));
        }
        postInvalidate();
    }

    @Override
    public void computeScroll(){
        // Runs while the list draws; each step moves the row and asks for another frame until the
        // scroller is done.
        if (scroller.computeScrollOffset()) {
            slideView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void closeItem() {
        closeSlide();
    }

    /**
     * Uses the row from the last down or setSlidePosition, and with MODE_BOTH or MODE_NONE it does
     * nothing.
     */
    public void openSlide(){
        if (slideView != null && SlideView.class.isInstance(slideView) && !((SlideView)slideView).isSlideEnabled()) {
            return;
        }
        if (slideMode == MODE_RIGHT) {
            animateToRight();
        } else if (slideMode == MODE_LEFT) {
            animateToLeft();
        }
    }

    public void setOpenLongClickMod(boolean openLongClick) {
        this.openLongClick = openLongClick;
    }

    public boolean isAnimating() {
        return animating;
    }

}
