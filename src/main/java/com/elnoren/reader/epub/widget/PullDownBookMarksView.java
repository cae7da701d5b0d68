/*
 * Turns a downward pull into a bookmark add or delete. A header is added above the content and
 * hidden by a negative top padding equal to its measured height. Scrolling the view to a negative
 * y reveals that header. onInterceptTouchEvent takes over a gesture only once it is a clear
 * downward vertical drag. onTouchEvent then scrolls by the drag distance divided by DRAG_RATIO,
 * capped at a third of the view's height, and reports hint states to the PullDownListener. On
 * release the view animates back to zero and calls onAddBookmark or onDeleteBookmark, but only
 * when the pull passed the header height.
 */
package com.elnoren.reader.epub.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;

public class PullDownBookMarksView extends LinearLayout {
    public static final int ANIMATION_DURATION = 150;
    /**空闲状态*/
    public static final int MODE_IDLE = 0;
    /**拖拽状态*/
    public static final int MODE_PULLING = 1;
    /**释放状态*/
    public static final int MODE_RELEASED = 2;


    /**
     * Finger travel is divided by this to get the scroll offset, so a 250px drag reveals 100px of
     * header.
     */
    private static final float DRAG_RATIO = 2.5f;
    //最小下拉距离
    private static final int MIN_PULL_DISTANCE = 50;
    //最小释放距离
    private int mReleaseOffset = 0;

    private float mLastY;
    /**
     * Where the gesture started; updateScroll measures the whole pull from mDownY rather than from
     * the previous move.
     */
    private float mDownX;
    private float mDownY;
    //头部范围
    private int mMaxScrollHeight;
    //头部高度
    private int mHeaderHeight;
    private String mAddHint;
    private String mReleaseHint;
    private int mMode = MODE_IDLE;

    /**
     * Only whether this is null is used here, through mHasBookMarks.
     */
    private BookMarks mBookMarks;
    private BookMarkHeaderView mHeaderView;

    private PullDownListener mListener;
    private int mTouchSlop;
    /**
     * Chooses between the delete and add actions, hints and header icon; a page with marks is
     * unmarked on release.
     */
    private boolean mHasBookMarks;
    /**
     * Set only by onInterceptTouchEvent once a pull qualifies; onTouchEvent scrolls and fires
     * release actions only while it is true.
     */
    private boolean mDragging;
    //是否可以下拉
    private boolean mPullDownEnabled = true;

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PullDownBookMarksView(Context context) {
        this(context, null);
    }

    public PullDownBookMarksView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The header is measured right away because no layout pass has run yet, and its height is
     * needed for the padding and the thresholds.
     */
    private void init() {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.getTouchSlop();
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        mAddHint = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
        mReleaseHint = getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);

        mHeaderView = new BookMarkHeaderView(getContext());
        addView(mHeaderView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        measureHeader(mHeaderView);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // Pushes the header above the top edge, so that scrollTo(0, -mHeaderHeight) shows it in
        // full.
        setPadding(0,-mHeaderHeight,0,0);
    }

    public boolean isPullDownEnabled() {
        return mPullDownEnabled;
    }

    public void setPullDownEnabled(boolean pullDownEnabled) {
        mPullDownEnabled = pullDownEnabled;
    }

    /**
     * A null argument means the page has no bookmark, so the next qualifying pull adds one instead
     * of deleting.
     */
    public void setBookMarks(BookMarks bookMarks) {
        this.mBookMarks = bookMarks;
        mHasBookMarks = mBookMarks != null;
        mHeaderView.updateBookmarkIcon(mHasBookMarks);
    }

    private void applyNightBackground() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
    }

    private void applyDayBackground() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
    }

    public void setTheme(int theme) {
        //3 为夜间主题
        if (theme == 3){
            applyNightBackground();
        }else {
            applyDayBackground();
        }
        mHeaderView.applyStyle(theme);
    }

    public void setHeaderVisible(int visible) {
        mHeaderView.setHeaderVisible(visible);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a view 1800px tall may reveal at most 600px of header.
        mMaxScrollHeight =  h / 3;
    }

    /**
     * DOWN records the origin and clears the state. MOVE steals the gesture once it qualifies.
     * From then on each event returns true, so the child loses the rest of the gesture. UP and
     * CANCEL clear mDragging and hand the events on.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullDownEnabled) {
            return false;
        }

        int action = ev.getAction() & ev.getActionMasked();
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            if (action != MotionEvent.ACTION_DOWN && mDragging) {
                return true;
            } else {
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        float dy = ev.getY();
                        float diff = dy - mLastY;
                        float absDiff = Math.abs(diff);
                        float xDiff = Math.abs(ev.getX() - mDownX);
                        // The move must pass the touch slop, be more vertical than horizontal, and
                        // go at least MIN_PULL_DISTANCE downward from mLastY. With a slop of 8,
                        // going from y=100 to y=160 with an x shift of 10 qualifies (diff 60).
                        // Going to y=140 does not (diff 40). Upward moves never qualify.
                        if (absDiff > (float) mTouchSlop && absDiff > xDiff && diff >= MIN_PULL_DISTANCE) {
                            mLastY = dy;
                            mMode = MODE_PULLING;
                            mDragging = true;
                        }
                    }
                } else {
                    mLastY = mDownY =  ev.getY();
                    mDownX = ev.getX();
                    mDragging = false;
                    mMode = MODE_IDLE;
                }
                return mDragging;
            }
        } else {
            mDragging = false;
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullDownEnabled) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        } else {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored until the intercept logic has set mDragging.
                    if (mDragging) {
                        float dy = event.getY();
                        mLastY = dy;
                        mMode = MODE_PULLING;
                        updateScroll();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        mMode = MODE_RELEASED;
                        // The header text switches to its release form when the pull reached the
                        // full header height.
                        int scrollY = getScrollY();
                        if (Math.abs(scrollY) >= mHeaderHeight){
                            mHeaderView.updateReleaseText(mHasBookMarks);
                        }
                        // The animation starts from the current scroll, so dispatchReleaseAction
                        // below still reads the release position.
                        animateBack();
                        dispatchReleaseAction();
                    }
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Scroll values are negative while pulled, so their absolute value is compared. With a header
     * of 120 and mReleaseOffset 0, a release at scrollY -130 fires the listener, while -100 does
     * nothing.
     */
    private void dispatchReleaseAction() {
        int scrollY = getScrollY();
        if (Math.abs(scrollY) >= mHeaderHeight + mReleaseOffset){
            if (mHasBookMarks) {
                if (mListener != null){
                    mListener.onDeleteBookmark();
                }
            } else {
                if (mListener != null){
                    mListener.onAddBookmark();
                }
            }
        }
    }

    private void updateScroll() {
        int mode = mMode;
        // A finger moving from downY 200 to 450 gives min(-250, 0) / 2.5 = -100. Moving back above
        // the start clamps the offset to 0.
        int offset = Math.round(Math.min(mDownY - mLastY, 0) / DRAG_RATIO);
        notifyDragStart(offset);
        updateHints();
        setHeaderScroll(offset);
    }

    public void reset(){
        mBookMarks = null;
        mMode = MODE_IDLE;
        mHasBookMarks = false;
        mHeaderView.resetToUnmarked();
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Fires on every move whose offset goes beyond twice the touch slop (16px for a slop of 8),
     * not just once per gesture.
     */
    private void notifyDragStart(int offset) {
        if (Math.abs(offset) > mTouchSlop * 2){
            if (mListener != null){
                mListener.onPullProgress(mHasBookMarks);
            }
        }
    }

    /**
     * Re-reads both strings on each call, so they follow the current mHasBookMarks.
     */
    public void updateHints() {
        if (mHasBookMarks){
            mAddHint = getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark);
            mReleaseHint =  getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark);
        } else {
            mAddHint = getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark);
            mReleaseHint =  getContext().getResources().getString(R.string.lib_reader_release_add_bookmark);
        }
    }

    /**
     * There are three zones. Below the header height the icon shows, with the pull hint and
     * show=false. Past header height plus mReleaseOffset comes the release hint, with pull=true.
     * In between comes the pull hint with show=true. The band in between is empty while
     * mReleaseOffset is 0.
     */
    private void setHeaderScroll(int offset) {
        mHeaderView.updateBookmark(mHasBookMarks);
        if (Math.abs(offset) < mHeaderHeight){
            mHeaderView.showBookmarkIcon();
            if (mListener != null){
                mListener.updateHint(false,mAddHint,mHasBookMarks,false,false);
            }
        } else {
            mHeaderView.hideBookmarkIcon();
            if (Math.abs(offset) >= mHeaderHeight + mReleaseOffset) {
                if (mListener != null){
                    mListener.updateHint(true,mReleaseHint,mHasBookMarks,true,true);
                }
            } else {
                if (mListener != null){
                    mListener.updateHint(true,mAddHint,mHasBookMarks,false,true);
                }
            }
        }

        if (offset == 0){
            mHeaderView.updateBookmark(mHasBookMarks);
        }

        // The offset is never positive, so the cap is applied as a negative scroll. With a cap of
        // 600, an offset of -700 scrolls to -600.
        scrollTo(0, Math.abs(offset) >= mMaxScrollHeight ? -mMaxScrollHeight : offset);
    }

    /**
     * Runs once per frame of animateBack. Unlike setHeaderScroll it sends nothing to the listener,
     * and it returns the mode to MODE_IDLE when it reaches zero.
     */
    protected void setScrollOffset(int offset) {
        if (Math.abs(offset) < mHeaderHeight){
            mHeaderView.showBookmarkIcon();
        } else {
            mHeaderView.hideBookmarkIcon();
        }
        scrollTo(0, offset);
        if (offset == 0){
            mMode = MODE_IDLE;
        }
    }

    /**
     * Width is measured without limit. Height is exact only if the layout params give a positive
     * size, and otherwise without limit, so a WRAP_CONTENT header reports its natural height.
     */
    private void measureHeader(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                    lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }



    /**
     * A linear 150ms run from the current scroll back to 0, applied frame by frame through
     * setScrollOffset.
     */
    private void animateBack() {
        int scrollY = getScrollY();
        ValueAnimator scrollAnimation = ValueAnimator.ofFloat(scrollY, 0);
        scrollAnimation.setDuration(ANIMATION_DURATION);
        scrollAnimation.addUpdateListener(animation -> PullDownBookMarksView.this.animateScrollFrame(animation));
        scrollAnimation.setRepeatCount(0);
        scrollAnimation.setInterpolator(new LinearInterpolator());
        scrollAnimation.start();
    }

    private void animateScrollFrame(ValueAnimator animation) {
        setScrollOffset(((Float)animation.getAnimatedValue()).intValue());
    }

    public void setOnScrollChangedListener(PullDownListener listener) {
        mListener = listener;
    }

    /**
     * Every isDelete argument passed here is mHasBookMarks. In updateHint, show marks a pull past
     * the header height, and pull marks a pull past the release threshold.
     */
    public interface PullDownListener {
        void onAddBookmark();
        void onPullProgress(boolean isDelete);
        void updateHint(boolean show, String hint, boolean isDelete, boolean pull, boolean animate);
        void onDeleteBookmark();
    }

}
