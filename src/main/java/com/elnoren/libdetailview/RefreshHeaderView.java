/*
 * Shows a pull-to-refresh header whose state machine is driven by the touch events passed to
 * handleTouch. Finger travel, divided by three, is published in the public pullOffset field. The
 * state moves between done, pull to refresh, release to refresh and refreshing, and
 * updateHeaderState swaps the arrow, spinner and tip text to match. Releasing past the header
 * height starts a refresh and calls the listener, and onRefreshComplete returns the header to
 * done.
 */
package com.elnoren.libdetailview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

public class RefreshHeaderView extends FrameLayout {

    /**
     * 松开刷新状态
     */
    public final static int STATE_RELEASE_TO_REFRESH = 0;
    /**
     * 下拉刷新状态
     */
    public final static int STATE_PULL_TO_REFRESH = 1;
    /**
     * 正在刷新状态
     */
    public final static int STATE_REFRESHING = 2;
    /**
     * refreshing隐藏，还原初始状态
     */
    public final static int STATE_DONE = 3;
    /**
     * 箭头图片
     */
    public ImageView arrowImageView;
    /**
     * 加载中图片
     */
    public ProgressBar progressBar;
    /**
     * 更新时间
     */
    public TextView lastUpdatedTextView;
    /**
     * 一般提示
     */
    public TextView tipsTextView;
    /**
     * 下拉距离
     */
    public int pullOffset;

    private static final String TAG = "RefreshHeaderView";
    /**
     * for guaranteeing the state
     */
    private final static int INITIAL_STATE = 3;
    /**
     * 头部布局
     */
    protected View headerView;
    /**
     * 当前状态
     *
     * @see #STATE_DONE
     * @see #STATE_PULL_TO_REFRESH
     * @see #STATE_REFRESHING
     * @see #STATE_RELEASE_TO_REFRESH
     */
    protected int state;
    /**
     * Header高度
     */
    protected int headerHeight;

    // 开始追踪时的y轴位置
    private int startY;

    // 用来记录是否正在被追踪
    private boolean isTracking;

    /**
     * Set on entering release-to-refresh so a later return to pull-to-refresh plays the arrow's
     * rotate-back animation; cleared when that plays or when the gesture ends.
     */
    private boolean needRotateBack;

    private RefreshListener listener;

    /**
     * Turns the arrow from 0 to 180 degrees about its centre over 250 ms and keeps the end pose;
     * played on entering release-to-refresh.
     */
    private RotateAnimation rotateUpAnimation;//旋转动画待命
    /**
     * Reverse turn from 180 back to 0 degrees over 200 ms, played when a drag falls back below the
     * threshold.
     */
    private RotateAnimation rotateDownAnimation;//旋转动画待命

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so headerView is this
     * FrameLayout itself.
     */
    private void initView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, this);
        initChildViews();
    }

    private void initChildViews() {
        arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        // Measured before any layout pass so headerHeight, the refresh threshold, is known from
        // construction onwards.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        pullOffset = 0;
        headerView.invalidate();

        rotateUpAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(180.0f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
        // Starts with the value shared with STATE_DONE, so the first downward move goes straight
        // to pull-to-refresh.
        state = INITIAL_STATE;
    }

    /**
     * Measures a view not yet laid out; with no layout params it assumes full width and wrapped
     * height.
     */
    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Parent spec 0 is unspecified with size zero, so an exact pixel width stays exact while
        // match or wrap widths become unconstrained.
        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a fixed positive height is measured exactly; otherwise the view measures to its
        // content.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Follows one gesture, updating state and pullOffset; allow only gates whether tracking may
     * start, and the result is always false, so the event is never consumed here.
     */
    public boolean handleTouch(MotionEvent event, boolean allow) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 允许追踪且尚未追踪时才去记录当前的位置
                if (allow && !isTracking) {
                    // 记录当前的按下的位置的竖坐标，并开始追踪
                    isTracking = true;
                    // Raw screen Y keeps the reference point from shifting as the header itself
                    // moves.
                    startY = (int) event.getRawY();

                    Log.d(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tmpY = (int) event.getRawY();
                // Tracking can also begin mid-gesture, with the first move after allow turns true
                // becoming the start point.
                if (!isTracking && allow) {
                    Log.d(TAG, "在move时候记录下位置");
                    isTracking = true;
                    startY = tmpY;
                }
                if (state != STATE_REFRESHING && isTracking) {
                    // 由松开刷新状态，到下拉刷新或done状态
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        // Drag distance is divided by three as resistance. With headerHeight 60, a
                        // 150 px drag gives 50, under the threshold, so the state drops back to
                        // pull-to-refresh; zero or upward travel resets it to done.
                        if (((tmpY - startY) / 3 < headerHeight) && (tmpY - startY) > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderState();
                            Log.d(TAG, "由松开刷新状态转变到下拉刷新状态");
                        } else if (tmpY - startY <= 0) {
                            state = STATE_DONE;
                            updateHeaderState();
                            Log.d(TAG, "由松开刷新状态转变到done状态");
                        }
                    }

                    // 由下拉刷新状态转变到松开刷新或done状态
                    if (state == STATE_PULL_TO_REFRESH) {
                        // Crossing the threshold arms the release state; with headerHeight 60 the
                        // finger must travel at least 180 px, since 180 / 3 = 60.
                        if (((tmpY - startY) / 3 >= headerHeight)) {
                            state = STATE_RELEASE_TO_REFRESH;
                            needRotateBack = true;
                            updateHeaderState();
                            Log.d(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        } else if (tmpY - startY <= 0) {
                            state = STATE_DONE;
                            updateHeaderState();
                            Log.d(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }

                    }

                    // done状态下
                    if (state == STATE_DONE) {
                        // Any downward travel from the start point leaves done, so pull-to-refresh
                        // is re-entered after the finger moved back above the start.
                        if (tmpY - startY > 0) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                    }

                    // 更新下拉距离
                    if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {

                        // Only the two dragging states publish an offset; done keeps the 0 set by
                        // updateHeaderState.
                        pullOffset = (tmpY - startY) / 3;
                    }

                } else if (state == STATE_REFRESHING && isTracking) {
                    // 正在刷新状态，下拉距离限制在0到Header高度之间
                    int offset = (tmpY - startY) / 3 + pullOffset;
                    // The start point moves only by the whole multiples of three consumed, so
                    // leftover pixels count toward the next move; a 10 px move adds 3 to the
                    // offset and 9 to startY, leaving 1 px.
                    startY += (tmpY - startY) / 3 * 3;
                    // During a refresh the offset is clamped to 0..headerHeight, and both clamp
                    // paths keep the advanced startY; pullOffset 60, headerHeight 60 and a 10 px
                    // move give 63, stored as 60.
                    if (offset < 0) {
                        pullOffset = 0;
                        break;
                    }
                    if (offset > headerHeight) {
                        pullOffset = headerHeight;
                        break;
                    }

                    pullOffset = offset;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is treated like a release, so a cancelled drag past the threshold still
                // starts a refresh.
                finishPull();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A short pull snaps back to done, a pull past the threshold starts refreshing, and a refresh
     * in progress is left alone; tracking stops in every case.
     */
    protected void finishPull() {
        if (state != STATE_REFRESHING) {
            if (state == STATE_PULL_TO_REFRESH) {
                state = STATE_DONE;
                updateHeaderState();
                Log.d(TAG, "由下拉刷新状态，到done状态");
            }
            // Tested after the first branch, which can only set done, so at most one transition
            // happens per release.
            if (state == STATE_RELEASE_TO_REFRESH) {
                state = STATE_REFRESHING;
                updateHeaderState();
                // Called after updateHeaderState, so pullOffset already equals headerHeight and
                // the spinner shows when the listener runs.
                notifyRefresh();
                Log.d(TAG, "由松开刷新状态，到done状态");
            }
        }
        isTracking = false;
        needRotateBack = false;
    }

    /**
     * 更新头部布局的状态，是下拉刷新呀，还是松开刷新，亦或是正在刷新
     */
    protected void updateHeaderState() {
        switch (state) {
            case STATE_DONE:
                // Resetting the offset here collapses the header wherever done is reached: from a
                // drag, a release or onRefreshComplete.
                pullOffset = 0;
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                Log.d(TAG, "当前状态，done");

                break;

            case STATE_PULL_TO_REFRESH:
                arrowImageView.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // When needRotateBack is set, as after release-to-refresh, the arrow turns back
                // down and the flag is consumed.
                if (needRotateBack) {
                    needRotateBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                } else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                Log.d(TAG, "当前状态，下拉刷新");
                break;

            case STATE_REFRESHING:
                // Holds the header fully open at its measured height while refreshing.
                pullOffset = headerHeight;
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                Log.d(TAG, "当前状态,正在刷新...");
                break;
            case STATE_RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                // clearAnimation first lets the up turn restart from 0 degrees even if the down
                // turn is mid-way.
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                Log.d(TAG, "当前状态，松开刷新");
                break;
            default:
                break;
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    private void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Stamps the local time into the last-updated text and resets to done; ignored when already
     * done, so repeat calls leave the timestamp alone.
     */
    public void onRefreshComplete() {
        if (state != STATE_DONE) {
            state = STATE_DONE;
            lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
            updateHeaderState();
        }
    }
}
