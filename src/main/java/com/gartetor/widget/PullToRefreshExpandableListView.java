/*
 * Expandable list with a pull-down refresh header driven by states for done, pull, release and
 * refreshing. The header is inflated and measured once, then hidden above the list by a negative
 * top padding equal to its height. During a drag that starts at the first row, onTouchEvent moves
 * between states by a third of the finger's travel, and updateHeaderState redraws arrow, text and
 * padding. Lifting the finger in the release state switches to refreshing and calls
 * OnRefreshListener; onRefreshComplete returns to done. The list is its own scroll listener and
 * forwards events to any listener set through setOnScrollListener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.LogUtil;

import java.util.Date;

public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private static final String TAG = "PullToRefreshListView";

    /**
     * Pulled far enough that lifting the finger starts a refresh.
     */
    private static final int STATE_RELEASE = 0;
    /**
     * 正在被下拉
     */
    private static final int STATE_PULL = 1;
    /**
     * Header fully shown with the progress bar; moves and releases leave the state alone until
     * onRefreshComplete.
     */
    private static final int STATE_REFRESHING = 2;

    /**
     * Resting state: the header is hidden above the list.
     */
    private static final int STATE_DONE = 3;
    /**
     * onTouchEvent treats this like refreshing: drags and releases do not change it.
     */
    private static final int STATE_RESERVED = 4;

    private static final int STATE_DONE_EXTRA = 3;

    private int state;
    private LayoutInflater inflater;

    private View headerView;

    private TextView tipsText;
    private TextView lastUpdatedText;

    private ImageView arrowImage;
    private ProgressBar progressBar;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    /**
     * Measured header height in pixels. It is also the pull distance, after dividing by three,
     * that reaches the release state.
     */
    private int headerHeight;
    private int headerWidth;

    private int firstVisibleItem;

    /**
     * True from the first touch at the top row until the finger lifts; moves change state only
     * while it is set.
     */
    private boolean pulling;
    /**
     * Set on entering release so that a return to pull plays the arrow's flip-down animation once.
     */
    private boolean flipBack;

    /**
     * Y position where the pull began; every move measures its distance from here.
     */
    private int startY;

    private OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    /**
     * Stays false until setOnRefreshListener, so touch events pass straight to the list without
     * any pull handling.
     */
    private boolean refreshEnabled;

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setCacheColorHint(context.getResources().getColor(android.R.color.transparent));

        inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.pull_to_refresh_header1, null);

        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

        measureView(headerView);

        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        // A top padding of minus the height pushes the whole header above the list's top edge.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        LogUtil.debug(TAG, "sizewidth:" + headerWidth + " height:" + headerHeight);

        setHeaderDividersEnabled(false);

        // Registers on the superclass directly, because the override below only stores outside
        // listeners.
        super.setOnScrollListener(this);

        // The arrow makes a half turn in 250 ms and turns back in 200 ms. setFillAfter keeps the
        // end angle until the next clearAnimation.
        flipUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        state = STATE_DONE;
        refreshEnabled = false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps this list as the real scroll listener and saves the given one for forwarding, so
        // the tracking of firstVisibleItem keeps working.
        scrollListener = l;
    }

    public void addRefreshHeader() {
        // The header appears only after this call. No data is attached to it, and true makes the
        // row selectable.
        addHeaderView(headerView, null, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (refreshEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only begin while the first row is visible.
                    if (firstVisibleItem == 0 && !pulling) {
                        pulling = true;
                        startY = (int) ev.getY();
                        LogUtil.debug(TAG, "在down时候记录当前位置‘");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting the finger in pull hides the header again; lifting it in release
                    // starts the refresh. Both flags reset in every case, so the next gesture
                    // starts fresh.
                    if (state != STATE_REFRESHING && state != STATE_RESERVED) {
                        if (state == STATE_PULL) {
                            state = STATE_DONE;
                            updateHeaderState();
                            LogUtil.debug(TAG, "由下拉刷新状态，到done状态");
                        }
                        if (state == STATE_RELEASE) {
                            state = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                            LogUtil.debug(TAG, "由松开刷新状态，到done状态");
                        }
                    }
                    pulling = false;
                    flipBack = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int temp = (int) ev.getY();
                    // Starts a pull mid-gesture if the list reached the top after ACTION_DOWN.
                    // startY is then the current position, so the distance starts at zero.
                    if (!pulling && firstVisibleItem == 0) {
                        LogUtil.debug(TAG, "在move时候记录下位置");
                        pulling = true;
                        startY = temp;
                    }

                    // At most one transition happens per move event, because each new state fails
                    // the condition of the check that follows it.
                    if (state != STATE_REFRESHING && pulling && state != STATE_RESERVED) {
                        if (state == STATE_RELEASE) {
                            // Keeps the list pinned to its first row while the header is being
                            // pulled.
                            setSelection(0);
                            // Distances are divided by three. With a 60-pixel header, a finger
                            // travel of 180 reaches release (180/3 = 60). A travel of 179 gives 59
                            // by integer division and stays in pull.
                            if (((temp - startY) / 3 < headerHeight) && (temp - startY) > 0) {
                                state = STATE_PULL;
                                updateHeaderState();
                                LogUtil.debug(TAG, "由松开刷新状态转变到下拉刷新状态");
                            } else if (temp - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderState();
                                LogUtil.debug(TAG, "由松开刷新状态转变到done状态");
                            }
                        }

                        if (state == STATE_PULL) {
                            setSelection(0);
                            if ((temp - startY) / 3 >= headerHeight) {
                                state = STATE_RELEASE;
                                flipBack = true;
                                updateHeaderState();
                                LogUtil.debug(TAG, "由done或者下拉刷新状态转变到松开刷新");
                            } else if (temp - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderState();
                                LogUtil.debug(TAG, "由DOne或者下拉刷新状态转变到done状态");
                            }
                        }

                        if (state == STATE_DONE) {
                            if (temp - startY > 0) {
                                state = STATE_PULL;
                                updateHeaderState();
                            }
                        }

                        if (state == STATE_PULL || state == STATE_RELEASE) {
                            // The header's top padding follows a third of the drag. With a
                            // 60-pixel header and 120 pixels of travel the padding is -20, so 40
                            // pixels of header show; at 180 pixels it reaches 0.
                            headerView.setPadding(0, (temp - startY) / 3 - headerHeight, 0, 0);
                        }
                    }
                    break;
            }
        }

        // Always hands the event on, so the list still scrolls and clicks while the header is
        // tracked.
        return super.onTouchEvent(ev);
    }

    private void updateHeaderState() {
        switch (state) {
            // Release flips the arrow up but does not set its image, so it keeps the one that pull
            // set.
            case STATE_RELEASE:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                LogUtil.debug(TAG, "当前状态，松开刷新");
                break;
            case STATE_PULL:
                // Restores the arrow image that the done state replaced with the completed icon.
                arrowImage.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                if (flipBack) {
                    flipBack = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipDownAnimation);
                    tipsText.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                } else {
                    tipsText.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                LogUtil.debug(TAG, "当前状态，下拉刷新");
                break;
            case STATE_REFRESHING:
                // Zero padding shows the full header while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                LogUtil.debug(TAG, "当前状态,正在刷新...");
                break;
            case STATE_DONE:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                // The completed icon stays until the next pull swaps it back.
                arrowImage.setImageResource(R.drawable.refresh_completed);
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                LogUtil.debug(TAG, "当前状态，done");
                break;
        }
    }

    /**
     * Setting a listener is what turns on pull handling in onTouchEvent.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        refreshEnabled = true;
    }

    /**
     * Called once the refresh work is done. It returns to done, hides the header, stamps the time
     * and scrolls back to the top.
     */
    public void onRefreshComplete() {
        state = STATE_DONE;
        // Date.toLocaleString formats the time in the device's locale.
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderState();
        invalidateViews();
        setSelection(0);
    }

    private void notifyRefresh() {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Starts a refresh from code, without a gesture. The state changes even before a listener is
     * set, in which case notifyRefresh calls nothing. The header only shows if addRefreshHeader
     * was called.
     */
    public void startRefresh() {
        state = STATE_REFRESHING;
        updateHeaderState();
        notifyRefresh();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width is measured with an unspecified spec. Height is measured exactly when the layout
        // gives a positive height and unspecified otherwise, so the header reports its natural
        // size before it is attached.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Stamps the last-updated label; an expandable list takes only an expandable adapter.
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        // Uses the same stamp as onRefreshComplete, so the label shows when the data was set.
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        super.setAdapter(adapter);
    }

    public int getFirstItemIndex() {
        return this.firstVisibleItem;
    }

    public void setTopTextColor(int col) {
        tipsText.setTextColor(col);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }
}
