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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

import java.util.Date;

/**
 * List whose first header is a pull header, hidden above the top by a negative top padding of
 * headerOffset. Dragging down while at the top reveals it; letting go past the threshold (the pull
 * content's height, at a third of the drag) calls the OnRefreshListener, and the owner ends the
 * refresh with onRefreshComplete. Pull handling is on once a refresh listener is set. This class
 * registers itself as the scroll listener and forwards events to any external listener.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    protected static final int STATE_RELEASE = 0;
    protected static final int STATE_PULL = 1;
    protected static final int STATE_REFRESHING = 2;
    protected static final int STATE_DONE = 3;

    /** One of the STATE_ values. */
    protected int pullState;

    protected View headerView;
    /** Height of the pull content in the header; the drag threshold. */
    protected int headerHeight;
    /** How far the header is pushed above the top while it is hidden. */
    protected int headerOffset;
    /** True once the pull header is added to the list. */
    protected boolean initialized;

    private TextView tipsText;
    private TextView lastUpdatedText;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private int firstVisibleItem;
    private boolean pulling;
    private boolean flipBack;
    private int startY;

    private OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    private boolean refreshEnabled;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        initViews(context);
        super.setOnScrollListener(this);
        initState();
    }

    /** Inflates the pull header and measures its pull content. */
    protected void initViews(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header1, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        flipUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
    }

    /** Hides the pull header and adds it as the list's first header (once). */
    public void initState() {
        pullState = STATE_DONE;
        headerOffset = headerHeight;
        headerView.setPadding(0, -headerOffset, 0, 0);
        if (!initialized) {
            super.addHeaderView(headerView, null, false);
            setHeaderDividersEnabled(false);
            initialized = true;
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /** Subclasses overriding this must call super so pulls keep starting at the top. */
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
                    if (firstVisibleItem == 0 && !pulling) {
                        pulling = true;
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting in PULL snaps back; lifting in RELEASE starts a refresh.
                    if (pullState != STATE_REFRESHING) {
                        restoreSearchHeader();
                        if (pullState == STATE_PULL) {
                            pullState = STATE_DONE;
                            updateHeaderState();
                        }
                        if (pullState == STATE_RELEASE) {
                            pullState = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    pulling = false;
                    flipBack = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) ev.getY();
                    if (!pulling && firstVisibleItem == 0) {
                        pulling = true;
                        startY = y;
                    }
                    if (pullState != STATE_REFRESHING && pulling) {
                        int drag = (y - startY) / 3;
                        if (pullState == STATE_RELEASE) {
                            setSelection(0);
                            if (drag < headerHeight && y - startY > 0) {
                                pullState = STATE_PULL;
                                updateHeaderState();
                            } else if (y - startY <= 0) {
                                pullState = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        if (pullState == STATE_PULL) {
                            setSelection(0);
                            if (drag >= headerHeight) {
                                pullState = STATE_RELEASE;
                                flipBack = true;
                                updateHeaderState();
                            } else if (y - startY <= 0) {
                                pullState = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        if (pullState == STATE_DONE && y - startY > 0) {
                            pullState = STATE_PULL;
                            updateHeaderState();
                        }
                        if (pullState == STATE_PULL || pullState == STATE_RELEASE) {
                            headerView.setPadding(0, drag - headerOffset, 0, 0);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called when a drag ends, before the pull state moves on; hides the header again unless a
     * refresh is running. Subclasses with a search header reshape it here.
     */
    protected void restoreSearchHeader() {
        if (pullState != STATE_REFRESHING) {
            headerView.setPadding(0, -headerOffset, 0, 0);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        onOverScroll(scrollX, scrollY, clampedX ? 1 : 0, clampedY ? 1 : 0);
    }

    /** Over-scroll hook; a clamped axis is given as 1. */
    protected void onOverScroll(int scrollX, int scrollY, int clampedX, int clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX != 0, clampedY != 0);
    }

    private void updateHeaderState() {
        switch (pullState) {
            case STATE_RELEASE:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                break;
            case STATE_PULL:
                arrowImage.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                if (flipBack) {
                    flipBack = false;
                    arrowImage.startAnimation(flipDownAnimation);
                }
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                break;
            case STATE_REFRESHING:
                // Only the pull content shows while refreshing.
                headerView.setPadding(0, headerHeight - headerOffset, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                break;
            case STATE_DONE:
                headerView.setPadding(0, -headerOffset, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.refresh_completed);
                tipsText.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                break;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        refreshEnabled = true;
    }

    /** Turns pull handling on or off; off also ends a pull in progress. */
    public void setPullToRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (!enabled) {
            pulling = false;
            flipBack = false;
        }
        if (!enabled && pullState != STATE_REFRESHING) {
            pullState = STATE_DONE;
            updateHeaderState();
        }
    }

    public boolean isPullToRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * The refresh owner calls this to leave REFRESHING; the header hides and the update time is
     * stamped.
     */
    public void onRefreshComplete() {
        pullState = STATE_DONE;
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderState();
    }

    public boolean isRefreshing() {
        return pullState == STATE_REFRESHING;
    }

    /** Starts a refresh from code: shows the header and notifies the listener. */
    public void startRefresh() {
        pullState = STATE_REFRESHING;
        updateHeaderState();
        setSelection(0);
        notifyRefresh();
    }

    /** Shows the header in the refreshing state without calling the listener. */
    public void showRefreshing() {
        pullState = STATE_REFRESHING;
        updateHeaderState();
    }

    /** Same as {@link #startRefresh()}. */
    public void autoRefresh() {
        startRefresh();
    }

    /** Same as {@link #startRefresh()}. */
    public void startRefreshing() {
        startRefresh();
    }

    /** Same as {@link #onRefreshComplete()}. */
    public void stopRefreshing() {
        onRefreshComplete();
    }

    /** Same as {@link #onRefreshComplete()}. */
    public void completeRefresh() {
        onRefreshComplete();
    }

    /** Turns pull handling on; the header itself is already in place. */
    public void initHeader() {
        setPullToRefreshEnabled(true);
    }

    /** Same as {@link #initHeader()}. */
    public void setupRefresh() {
        setPullToRefreshEnabled(true);
    }

    /** Same as {@link #initHeader()}. */
    public void prepareRefresh() {
        setPullToRefreshEnabled(true);
    }

    /** Same as {@link #initHeader()}. */
    public void enablePullRefresh() {
        setPullToRefreshEnabled(true);
    }

    /** Same as {@link #initHeader()}. */
    public void enablePullToRefresh() {
        setPullToRefreshEnabled(true);
    }

    /** Same as {@link #setPullToRefreshEnabled(boolean)}. */
    public void setPullRefreshEnable(boolean enabled) {
        setPullToRefreshEnabled(enabled);
    }

    /** Same as {@link #setPullToRefreshEnabled(boolean)}. */
    public void setPullRefreshEnabled(boolean enabled) {
        setPullToRefreshEnabled(enabled);
    }

    /** Same as {@link #setPullToRefreshEnabled(boolean)}. */
    public void setRefreshEnabled(boolean enabled) {
        setPullToRefreshEnabled(enabled);
    }

    /** Same as {@link #setPullToRefreshEnabled(boolean)}. */
    public void setPullEnabled(boolean enabled) {
        setPullToRefreshEnabled(enabled);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (lastUpdatedText != null) {
            lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        }
        super.setAdapter(adapter);
    }

    public void setTopTextColor(int color) {
        tipsText.setTextColor(color);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
