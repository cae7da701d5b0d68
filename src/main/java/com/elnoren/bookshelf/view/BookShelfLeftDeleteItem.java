/*
 * A swipe-to-reveal row built from two children: the back view at index 0 and the front view at
 * index 1. A ViewDragHelper drags the front view left, and the callback moves the back view by the
 * same amount, so a strip of backViewWidth pixels is revealed on the right. Status is derived only
 * from the front view's left edge (0 is closed, -backViewWidth is open, anything else is swiping),
 * and the listener hears each transition. On release the helper settles to open or closed through
 * computeScroll. Sizes are read in onSizeChanged and the children in onFinishInflate, so the row
 * expects to be inflated with exactly two children.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 向左边拉拽显示出删除按钮的类
 * 列表滑动
 */

public class BookShelfLeftDeleteItem extends FrameLayout {

    /**
     * Used only by the log line in onInterceptTouchEvent.
     */
    private static final String TAG = "TopicFolderListItem";

    // 有回调接口  得到各种状态就写接口 滑动状态 关闭 开启
    public enum Status {
        Close, Open, Swiping
    }

    private SwipeListener swipeListener;
    /**
     * When false, tryCaptureView refuses every child, so no drag can start.
     */
    private boolean canSlide = true;
    public interface SwipeListener {
        public void onClosed(BookShelfLeftDeleteItem view);

        public void onOpened(BookShelfLeftDeleteItem view);

        public void onSwipeFromOpen(BookShelfLeftDeleteItem view);

        public void onSwipeFromClosed(BookShelfLeftDeleteItem view);
    }
    /**
     * Kept in step with the front view's position by dispatchStatusChange; isOpen reads it.
     */
    private Status status = Status.Close; // 默认关闭状态
    public BookShelfLeftDeleteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // dragCallback is a field initializer, so it is already assigned here; the other two
        // constructors chain to this one.
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    private View backView;
    private View frontView;
    private int backViewWidth;
    private int itemWidth;
    private int itemHeight;
    private float pendingOffset;
    private ViewDragHelper dragHelper;
    private int downX;
    private int downY;

    public BookShelfLeftDeleteItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfLeftDeleteItem(Context context) {
        this(context, null);
    }

    // 2 拖拽的管理

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        // 允许滑动时返回true
        public boolean tryCaptureView(View child, int pointerId) {
            return canSlide;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Reports the same travel as the clamp below: the back view's width.
            return backViewWidth;
        }
        // 限制水平滑动的位置
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {

            // Front left is kept in [-backViewWidth, 0]; for example, with a back width of 200, a
            // drag to -260 returns -200 and a drag to 30 returns 0.
            if (child == frontView) { // 要滑动的区域
                if (left < -backViewWidth) {
                    return -backViewWidth;
                } else if (left > 0) {
                    return 0;
                }
            } else if (child == backView) {
                // Back left is kept in [itemWidth - backViewWidth, itemWidth]; with itemWidth 1000
                // and back width 200 that is [800, 1000], from fully revealed to just past the
                // right edge.
                if (left < itemWidth - backViewWidth) {
                    return itemWidth - backViewWidth;
                } else if (left > itemWidth) {
                    return itemWidth;
                }
            }

            return left;
        }

        // 当视图位置改变的时候，让另一个继续移动

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == frontView) {
                // The back view shifts by the same dx so it stays against the front view's right
                // edge; dragging either view moves the other.
                backView.layout(backView.getLeft() + dx,
                        backView.getTop(),
                        backView.getRight() + dx,
                        backView.getBottom());
            } else if (changedView == backView) {
                //这个方法：offsetLeftAndRight   重新设置view的位置
                frontView.offsetLeftAndRight(dx);
            }

            // Status is recomputed after every step, so listeners see Close to Swiping to Open
            // during a drag and during settling.
            dispatchStatusChange();

            invalidate();

        }

        // 松手时根据位置和速率决定打开或关闭
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {

            // 根据释放的速率进行开关操作
            if (xvel == 0 && frontView.getLeft() < -backViewWidth * 0.5f) {
                // Released at rest past half the back width opens; with width 200, a left of -120
                // (< -100) opens and -80 closes. Any leftward fling opens regardless of position.
                open();
            } else if (xvel < 0) {
                // 手指抬起的时候向左的，速度
                open();
            } else {
                // A rightward fling, or a stop at rest short of halfway, closes.
                close();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {

        }

    };




    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) { //按下
            // The down point is saved so later moves can be compared with it.
            downX =Math.abs( (int) ev.getX()) ;
            downY = Math.abs((int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE){//移动过程中
            //比较水平和垂直移动的距离
            float dex = Math.abs(Math.abs(ev.getX()) - downX);
            float dey =Math.abs(Math.abs(ev.getY()) - downY);
            Log.w(TAG, "onInterceptTouchEvent: "+dex+"dex"+dey+"dex");
            // When horizontal travel exceeds vertical, the parent list is told not to intercept,
            // so it won't scroll during a swipe; otherwise this returns false and the helper never
            // sees the move, leaving the vertical scroll to the parent.
            if (dex > dey){
                getParent().requestDisallowInterceptTouchEvent(true);
            }else {
                return  false;
            }
        }

        // DOWN and horizontal MOVE events reach the helper, which decides when to start
        // intercepting a drag.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Every event is consumed so the helper receives the rest of the gesture.
        return true;
    }


    /**
     * 更新状态 更新监听回调
     * */
    protected void dispatchStatusChange() {
        Status oldStatus = status;
        status = computeStatus();
        // Only real changes notify: repeated Swiping steps fire nothing, and entering Swiping
        // reports whether it started from Close or from Open.
        if (oldStatus != status && swipeListener != null) {
            if (status == Status.Open) {
                swipeListener.onOpened(this);
            } else if (status == Status.Close) {
                swipeListener.onClosed(this);
            } else if (status == Status.Swiping){
                if (oldStatus == Status.Close){
                    swipeListener.onSwipeFromClosed(this);
                }else if (oldStatus == Status.Open){
                    swipeListener.onSwipeFromOpen(this);
                }
            }
        }
    }

    public boolean isOpen() {
       return status == Status.Open;
    }

    private Status computeStatus() {
        //两个端点的值  滑动过程 中值 没到端点值
        int left = frontView.getLeft();
        // The comparisons are exact; clamping and settling land on exactly 0 or -backViewWidth,
        // and every position in between counts as Swiping.
        if (left ==0){
            return Status.Close;
        }else if (left == -backViewWidth){
            return Status.Open;
        }else return Status.Swiping;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling stays true while the slide animation is running, so each frame
        // schedules the next one.
        if (dragHelper.continueSettling(true)){
            // 兼容Android低版本
            ViewCompat.postInvalidateOnAnimation(this);
            this.postInvalidate();
        }
    }

    protected void close() {
        closeWithAnimation(true);
    }

    /**
     * Without animation, layoutContent(false) puts the front view at 0 at once and dispatches the
     * status change itself.
     */
    public void closeWithAnimation(boolean isAnimation) {

        if (isAnimation){
            // smoothSlideViewTo returns true when movement is needed; onViewPositionChanged then
            // updates the back view and status on each frame.
            if (dragHelper.smoothSlideViewTo(frontView,0,0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }else {
            //置为0的位置
            layoutContent(false);
        }

    }

    protected void open() {
        openWithAnimation(true);
    }

    public void openWithAnimation(boolean isAnimation) {
        //动画
        int finalLeft = -backViewWidth;
        if (isAnimation){
            if (dragHelper.smoothSlideViewTo(frontView,finalLeft,0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }else {
            // Without animation the front view is placed directly at the open position.
            layoutContent(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass snaps the row back to closed, so an open row closes whenever it is
        // laid out again.
        layoutContent(false);
    }

    private void layoutContent(boolean isOpen) {

        Rect frontRect = this.contentRect(isOpen);

        this.frontView.layout(frontRect.left, frontRect.top, frontRect.right, frontRect.bottom);
        Rect backRect = this.backRect(frontRect);
        this.backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        // Keeps the front view drawn over the back view wherever they overlap.
        this.bringChildToFront(this.frontView);
        dispatchStatusChange();
    }

    private Rect backRect(Rect frontRect) {
        int left = frontRect.right;
        int top = 0;// 相对的坐标
        // The back view starts at the front view's right edge; closed with itemWidth 1000 and back
        // width 200 gives [1000, 1200], just off screen.
        return new Rect(left, top, left + this.backViewWidth, top + this.itemHeight);
    }

    private Rect contentRect(boolean isOpen) {
        int left = 0;
        if (isOpen) {
            left = -backViewWidth;
        }
        // Open with back width 200 and itemWidth 1000 gives a front rect of [-200, 800].
        return new Rect(left, 0, left + this.itemWidth, 0 + this.itemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //得到后面视图的宽度
        backViewWidth = backView.getMeasuredWidth();
        itemWidth = getMeasuredWidth();
        itemHeight = getMeasuredHeight();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: the first child is the back layer and the second is the front
        // layer that slides.
        backView = getChildAt(0);
        frontView = getChildAt(1);
    }
}
