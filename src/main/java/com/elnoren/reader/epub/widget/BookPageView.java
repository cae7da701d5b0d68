/*
 * Image view that shows an EPUB page bitmap and runs page-turn animations. It also sorts raw
 * touches into taps, double taps, long presses, downward pulls and horizontal drags. The gesture
 * flags are shared fields reset on each ACTION_DOWN. Horizontal drags are fed to the current
 * PageAnimation, and the other gestures go to the PageInteractionListener. The animation asks
 * through its callback whether a neighbor page exists, which notifies the PageFlipListener and
 * asks the PageRenderer to show that page. setAnimationMode must run with a nonzero size before
 * touches, startTurn or getNextBitmap, which use pageAnimation without a null check.
 */
package com.elnoren.reader.epub.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.PageInteractionListener;
import com.elnoren.reader.epub.PageRenderer;
import com.elnoren.reader.epub.animation.CoverPageAnimation;
import com.elnoren.reader.epub.animation.PageAnimation;
import com.elnoren.reader.epub.animation.PageBitmapRefresher;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.animation.SimulationPageAnimation;
import com.elnoren.reader.epub.animation.SlidePageAnimation;
import com.elnoren.reader.epub.mark.MarkRenderer;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookPageView extends AppCompatImageView {
    private static final String TAG = "BookPageView";

    /**
     * After a down, longPressTriggered is set this many milliseconds later unless a move beyond
     * twice the touch slop or an up cancels the callback first.
     */
    private static final int LONG_PRESS_DELAY_MS = 350;

    /**
     * Longest gap between the previous up and a new down that still counts as a double tap. It is
     * also how long an up that matched no gesture is held back before handling.
     */
    private static final int TAP_TIMEOUT_MS = 200;
    private PageFlipListener touchListener;
    private int viewWidth;
    private int viewHeight;
    private PageAnimation pageAnimation;
    /**
     * Replaced by setMarkList, appended by addMark and handed out directly by getMarkList, so
     * callers share this list.
     */
    protected List<PageMark> markList = new ArrayList<>();
    private PageMark editMark;
    private MarkRenderer markRenderer;

    /**
     * While true, drags are reported to the listener as scrolls and never drive the page
     * animation.
     */
    private boolean marking;
    private EpubViewModel viewModel;
    /**
     * Set when a move goes down past the slop with little sideways travel. While it is set and no
     * mark is being edited, every onDraw asks the controller to redraw.
     */
    private boolean pullingDown;
    //是否已翻页
    private boolean pageTurned;
    private List<PageMark> openedShareNotes = new ArrayList<>();

    private PageInteractionListener pageListener;
    private PageRenderer pageController;
    private EpubPage currentPage;

    private int downX = 0;
    private int downY = 0;
    private boolean horizontalDrag = false; //是否为水平的滑动
    private boolean longPressTriggered;//是否长按
    private boolean doubleTap;//是否为双击
    private boolean tapped;//是否为单击
    private boolean sizeReady;

    /**
     * Copy of the last up event, kept so the next down can test for a double tap and a deferred up
     * can be handled later.
     */
    private MotionEvent lastUpEvent;
    /**
     * True while a deferred up is waiting. The next down handles it first, before the gesture
     * flags are reset.
     */
    private boolean upPending;

    public BookPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setPageController(PageRenderer controller) {
        this.pageController = controller;
    }

    public void setPageListener(PageInteractionListener pageListener) {
        this.pageListener = pageListener;
    }

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initView() {
        setScaleType(ScaleType.MATRIX);
        markRenderer = new MarkRenderer();
    }

    /**
     * Tells the flip listener first, then returns whether the controller could show the next page.
     * It returns false when no controller is set. Both the animation callback and startTurn rely
     * on this result.
     */
    public boolean requestNextPage() {
        if (touchListener != null) touchListener.onNextPageRequested();
        if (pageController != null)
            return pageController.showNextPage();
        return false;
    }

    private boolean requestPrePage() {
        if (touchListener != null) touchListener.onPrePageRequested();
        if (pageController != null)
            return pageController.showPrevPage();
        return false;
    }

    /**
     * Records the new size and marks it ready but does not rebuild the animation. setAnimationMode
     * has to be called again for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.sizeReady = true;
    }

    /**
     * sizeReady is set even when the size is still zero, which lets the bitmap setters run before
     * the first layout.
     */
    public void refreshPage() {
        sizeReady = true;
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (pageController != null) {
            pageController.showCurrentPage();
        }
    }

    /**
     * The size is stored even when zero, but then pageAnimation is left unchanged. Each valid call
     * builds a fresh animation, dropping any state of the old one, and unlisted modes fall back to
     * the simulation animation.
     */
    public void setAnimationMode(int w, int h, PageMode mode) {
        this.viewWidth = w;
        this.viewHeight = h;

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        switch (mode) {
            case COVER:
                pageAnimation = new CoverPageAnimation(viewWidth, viewHeight, this, animationCallback, true);
                break;
            case SLIDE:
                pageAnimation = new SlidePageAnimation(viewWidth, viewHeight, this, animationCallback, true);
                break;
            case SIMULATION:
                pageAnimation = new SimulationPageAnimation(viewWidth, viewHeight, this, animationCallback, true);
                break;
            default:
                pageAnimation = new SimulationPageAnimation(viewWidth, viewHeight, this, animationCallback, true);
        }
    }

    //处理页面滑动时候回调
    private PageAnimation.PageAnimationCallback animationCallback = new PageAnimation.PageAnimationCallback() {
        // hasPrev and hasNext do more than query: each notifies the flip listener and makes the
        // controller show the neighbor page, and the boolean says whether that page existed.
        @Override
        public boolean hasPrev() {
            return requestPrePage();
        }

        @Override
        public boolean hasNext() {
            return requestNextPage();
        }

        // When an animated turn ends, this marks the page as turned, notifies the listener and
        // lets the controller roll back.
        @Override
        public void onTurnFinished() {
            onFlipComplete();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The base image is drawn first, then the animation frame over it, then any mark being
            // edited on top. Exceptions are only logged, so a failed frame does not crash the
            // view.
            super.onDraw(canvas);
            pageAnimation.draw(canvas);

            //绘制划线笔记动画
            if (markRenderer != null && isMarking() && editMark != null)
                markRenderer.drawMark(this, canvas, editMark);

            if (pullingDown && !isMarking() && pageController != null) {
                pageController.redrawPage(false);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Bound to the main looper and used only for the delayed long-press and deferred-up runnables.
     * removeCallbacksAndMessages(null) cancels both at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true, so this view keeps receiving the rest of each gesture.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pending up must be handled here, before the reset below, because
                // handleTouchUp reads the flags of the gesture it belongs to.
                if (upPending)
                    handleTouchUp(lastUpEvent);
                MotionEvent lastDown = MotionEvent.obtain(event);
                downX = (int) event.getX();
                downY = (int) event.getY();
                horizontalDrag = false;
                tapped = false;
                pageTurned = false;
                doubleTap = false;
                pullingDown = false;
                longPressTriggered = false;
                // Compares the previous up with this down: at most 200 ms apart and under 100 px
                // apart, as computed in isDoubleTap.
                if (lastUpEvent != null && lastDown != null && isDoubleTap(lastUpEvent, event)) {  //判断是否双击
                    doubleTap = true;
                    lastDown.recycle();
                }
                handler.postDelayed(() -> BookPageView.this.markLongPressed(), LONG_PRESS_DELAY_MS);
                if (isMarking())
                    pageListener.onDown(this, event);
                pageAnimation.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (longPressTriggered)
                    pageListener.onLongPress(this, event);
                if (isMarking() || longPressTriggered)
                    pageListener.onScrollTouch(this, event);

                // Moving more than twice the slop in either direction cancels the pending long
                // press. For example, with a slop of 8 px, a 17 px move cancels it.
                if (Math.abs(event.getY() - downY) > (slop * 2) || Math.abs(downX - event.getX()) > (slop * 2))
                    handler.removeCallbacksAndMessages(null);  //移除长按操作

                // Direction is decided only while nothing is locked in. A downward move past the
                // slop with under a slop of sideways travel becomes a pull-down and lets the
                // parent intercept again. A sideways move past the slop becomes a horizontal drag,
                // even after an earlier pull-down, and upward moves set neither.
                if (!(horizontalDrag || longPressTriggered || isMarking())) {
                    if ((event.getY() - downY > slop) && Math.abs(downX - event.getX()) < slop) {
                        horizontalDrag = false;
                        pullingDown = true;
                        //允许父容器拦截事件
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if ((Math.abs(downX - event.getX()) > slop)) {
                        horizontalDrag = true;
                        pullingDown = false;
                    }
                }

                // Only a horizontal drag blocks parent interception and feeds moves to the page
                // animation.
                if (horizontalDrag && (!(longPressTriggered || isMarking())) && !pullingDown) {
                    //禁止父容器对滑动事件的拦截，使自己能完成左右滑动动画
                    getParent().requestDisallowInterceptTouchEvent(true);
                    pageAnimation.onTouchEvent(event);
                }

                break;
            case MotionEvent.ACTION_UP:
                // A copy is kept because the framework reuses the event object once dispatch ends.
                lastUpEvent = MotionEvent.obtain(event);
                // A single tap means under 5 px of travel on both axes, not a double tap, no long
                // press and no marking.
                if (!doubleTap && Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5 && !longPressTriggered && !isMarking())
                    tapped = true;
                //如果是拖动页面，不需要延迟处理
                if (horizontalDrag || longPressTriggered || isMarking() || pullingDown || tapped) {
                    handler.removeCallbacksAndMessages(null);
                    if (doubleTap) {
                        pageListener.onDoubleTap(this, event);
                    }
                    if (tapped)
                        pageListener.onSingleTap(this, event);
                    // Every case gets onScrollEnd except a double tap with no long press, marking
                    // or tap.
                    if ((doubleTap && (longPressTriggered || isMarking() || tapped)) || !doubleTap) {
                        pageListener.onScrollEnd(this, event);
                    }
                    // Only an up that ends a horizontal drag reaches the animation here, letting
                    // it finish or cancel the turn.
                    if (!doubleTap && !pullingDown && !longPressTriggered && !isMarking() && !tapped)
                        pageAnimation.onTouchEvent(event);
                } else {
                    // The up is captured in a local so that the delayed handler uses this event
                    // even if lastUpEvent is replaced before it runs.
                    final MotionEvent upEvent = lastUpEvent;
                    upPending = true;
                    handler.postDelayed(() -> BookPageView.this.handleTouchUp(upEvent), TAP_TIMEOUT_MS);
                }

                break;
            default:
                break;
        }
        return true;
    }

    private void markLongPressed() {
        longPressTriggered = true;
    }

    /**
     * Runs either from the delayed runnable or from the next down. It repeats the immediate
     * dispatch of the ACTION_UP branch and clears the pending state first.
     */
    private void handleTouchUp(MotionEvent event) {
        handler.removeCallbacksAndMessages(null);
        upPending = false;
        if (doubleTap) {
            pageListener.onDoubleTap(this, event);
        }
        if (tapped)
            pageListener.onSingleTap(this, event);
        if ((doubleTap && (longPressTriggered || isMarking() || tapped)) || !doubleTap) {
            pageListener.onScrollEnd(this, event);
        }
        if (!doubleTap && !pullingDown && !longPressTriggered && !isMarking() && !tapped)
            pageAnimation.onTouchEvent(event);
    }

    //开始滑动
    public void turnPrePage() {
        startTurn(PageAnimation.Direction.PRE);
    }

    public void turnNextPage() {
        startTurn(PageAnimation.Direction.NEXT);
    }

    public boolean isPageTurned() {
        return pageTurned;
    }

    //是否正在执行滚动动画
    public boolean isAnimating() {
        if (pageAnimation == null)
            return false;
        return pageAnimation.isRunning();
    }

    //停止动画
    public void stopAnimation() {
        if (pageAnimation != null) {
            pageAnimation.abortAnim();
        }
    }

    /**
     * Does nothing without a flip listener. NEXT starts the animation at the bottom-right corner
     * (viewWidth, viewHeight) and PRE at the bottom-left (0, viewHeight). The animation starts
     * only if the controller reports that the neighbor page exists.
     */
    private void startTurn(PageAnimation.Direction direction) {
        if (touchListener == null) {
            return;
        }
        stopAnimation();

        if (direction == PageAnimation.Direction.NEXT) {
            int x = viewWidth;
            int y = viewHeight;

            pageAnimation.setStartPoint(x, y);
            pageAnimation.setTouchPoint(x, y);
            boolean isRightSlide = requestNextPage();
            pageAnimation.setDirection(direction);

            if (!isRightSlide) {
                return;
            }
        } else {
            int y = viewHeight;
            int x = 0;

            pageAnimation.setStartPoint(x, y);
            pageAnimation.setTouchPoint(x, y);

            pageAnimation.setDirection(direction);
            boolean hasPrev = requestPrePage();
            if (!hasPrev) {
                return;
            }
        }

        pageAnimation.startAnim();
        postInvalidate(); // 刷新
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps the animation from scrolling after the view has left the window.
        stopAnimation();
    }

    //设置绘制页
    public void setEpubPage(EpubPage epubPage) {
        this.currentPage = epubPage;
    }

    public EpubPage getEpubPage() {
        return currentPage;
    }

    //设置划线笔记信息，准备绘制动画
    @MainThread
    public void setEditMark(PageMark markInfo) {
        this.editMark = markInfo;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Every scale type is coerced to MATRIX, including the one set in initView.
        if (scaleType != ScaleType.MATRIX) {
            scaleType = ScaleType.MATRIX;
        }
        super.setScaleType(scaleType);
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public int getStyle() {
        // Requires setViewModel to have been called first.
        return viewModel.getReaderState().getRenderer().getTheme();
    }

    public void setMarkList(List<PageMark> markList) {
        // The list is copied into this view's own list, so a null or empty argument clears all
        // marks.
        this.markList.clear();
        if (!CollectionUtils.isEmpty(markList)) {
            this.markList.addAll(markList);
        }
    }

    /**
     * Skipped until a size is known. It clears the running flag of the three known animation
     * types, then has the controller draw into the animation's next bitmap. keepScreenOn is passed
     * where setPageBitmap passes the bookmark state.
     */
    public void setPageBitmapWithAnimation(Bitmap bitmap, boolean keepScreenOn) {
        if (!sizeReady) {
            return;
        }
        if (pageAnimation instanceof SimulationPageAnimation) {
            ((SimulationPageAnimation) pageAnimation).setRunning(false);
        } else if (pageAnimation instanceof CoverPageAnimation) {
            ((CoverPageAnimation) pageAnimation).setRunning(false);
        } else if (pageAnimation instanceof SlidePageAnimation) {
            ((SlidePageAnimation) pageAnimation).setRunning(false);
        }
        pageController.drawPage(getNextBitmap(), bitmap, keepScreenOn);
    }

    @Override
    public void computeScroll() {
        //进行滑动
        if (pageAnimation != null) {
            // Advances the page animation each time the view computes its scroll, which keeps a
            // started turn moving frame by frame.
            pageAnimation.scrollAnim();
        }
        super.computeScroll();
    }

    public void setPageBitmap(Bitmap bitmap) {
        if (!sizeReady) {
            return;
        }
        if (pageAnimation instanceof SimulationPageAnimation) {
            ((SimulationPageAnimation) pageAnimation).setRunning(false);
        } else if (pageAnimation instanceof CoverPageAnimation) {
            ((CoverPageAnimation) pageAnimation).setRunning(false);
        } else if (pageAnimation instanceof SlidePageAnimation) {
            ((SlidePageAnimation) pageAnimation).setRunning(false);
        }

        // Unlike setPageBitmapWithAnimation, this also refreshes animations that implement
        // PageBitmapRefresher, and the bookmark state of the current page is asked of the
        // controller.
        if (pageAnimation instanceof PageBitmapRefresher) {
            ((PageBitmapRefresher) pageAnimation).refresh();
        }
        if (pageController != null)
            pageController.drawPage(getNextBitmap(), bitmap, pageController.isBookmarked(currentPage));
    }

    @MainThread
    public void addMark(PageMark markInfo) {
        markList.add(markInfo);
    }

    //获取下一页的bitmap
    public Bitmap getNextBitmap() {
        return pageAnimation.getNextBitmap();
    }

    //回调  翻页完成
    private void onFlipComplete() {
        // pageTurned stays true until the next down resets it.
        pageTurned = true;
        if (touchListener != null) {
            touchListener.onPageSettled();
        }
        if (pageController != null)
            pageController.rollbackPage();
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    public void setOpenedShareNoteList(List<PageMark> shareNoteList) {
        // Copied like setMarkList, so a null or empty argument clears the list.
        openedShareNotes.clear();
        if (!CollectionUtils.isEmpty(shareNoteList)) {
            openedShareNotes.addAll(shareNoteList);
        }
    }

    public List<PageMark> getOpenedShareNoteList() {
        return openedShareNotes;
    }

    public void setViewModel(EpubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * 绘制书的页面，滑动事件的回调
     */
    public interface PageFlipListener {

        //表示上一页的回调
        void onPrePageRequested();

        //显示下一页的回调
        void onNextPageRequested();

        boolean isNextEnabled();

        void onFlipFinished();

        void onPageSettled();
    }

    public void setTouchListener(PageFlipListener listener) {
        touchListener = listener;
    }

    /**
     * 判断是否为双击事件
     */
    private boolean isDoubleTap(MotionEvent upEvent1, MotionEvent upEvent2) {
        // The first argument is the previous up and the second is the new down. Distance is
        // compared squared against 100 * 100. For example, dx 60 and dy 70 give 8500, a double
        // tap, while dx 80 and dy 70 give 11300, not a double tap.
        long timeSinceUp = upEvent2.getEventTime() - upEvent1.getEventTime();
        if (timeSinceUp > TAP_TIMEOUT_MS)
            return false;

        int deltaX = (int) upEvent1.getX() - (int) upEvent2.getX();
        int deltaY = (int) upEvent1.getY() - (int) upEvent2.getY();

        final int doubleTapSlop = 100 * 100;
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlop);

    }
}
