/*
 * Takes a gesture away from its children once it has moved down past the touch slop and no visible
 * child other than the header can still scroll up, then handles the rest of the gesture itself.
 * onInterceptTouchEvent records the press and decides; onTouchEvent moves the header's top padding
 * and settles it on release. The two share downY and dragging. While refreshing is set, or pull is
 * off, no new drag is taken; only onRefreshComplete clears refreshing.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

/**
 * Vertical layout that puts a pull header above the content given in its layout. When the content
 * cannot scroll further up, dragging down reveals the header (at half the drag distance); letting
 * go past the header's height calls the OnRefreshListener, and the owner ends the refresh with
 * onRefreshComplete.
 */
public class PullToRefreshBaseView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final View headerView;
    private final TextView tipsText;
    private final ProgressBar progressBar;
    private final int headerHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBaseView(Context context) {
        this(context, null);
    }

    public PullToRefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header1, this, false);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        // Measured with unspecified specs before layout, so headerHeight is the header's natural
        // height; the negative top padding of that size then hides it above the top.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setPadding(0, -headerHeight, 0, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh and hides the header. */
    public void onRefreshComplete() {
        refreshing = false;
        progressBar.setVisibility(View.GONE);
        tipsText.setText(R.string.pull_to_refresh_pull_label);
        headerView.setPadding(0, -headerHeight, 0, 0);
    }

    /**
     * The header is skipped; any other visible child that can still scroll up owns the gesture, so
     * pulling must wait.
     */
    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullEnabled || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new press starts undecided, so a drag from an earlier gesture cannot carry
                // over.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 16, a press at y 100 and a move to y 120 gives 20 >
                // 16, so the gesture is taken if the content is at its top.
                if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches not taken by interception get the layout's normal handling.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // The header moves half the finger distance: a 300 px drag gives 150, and with a 120 px
        // header the top padding becomes 30 and the release label shows. Upward drags clamp to 0,
        // which keeps the header fully hidden.
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                headerView.setPadding(0, pulled - headerHeight, 0, 0);
                tipsText.setText(pulled >= headerHeight ? R.string.pull_to_refresh_release_label2
                        : R.string.pull_to_refresh_pull_label);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel only hides the header; a refresh starts only when the finger lifts past
                // the threshold.
                if (ev.getAction() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    refreshing = true;
                    headerView.setPadding(0, 0, 0, 0);
                    progressBar.setVisibility(View.VISIBLE);
                    tipsText.setText(R.string.pull_to_refresh_refreshing_label2);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                }
                return true;
            default:
                // Every other action in a taken gesture is consumed, so it does not reach the
                // layout's own handling.
                return true;
        }
    }
}
