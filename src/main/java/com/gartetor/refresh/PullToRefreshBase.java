/*
 * Hides the header by giving it a negative top padding equal to its measured height, and shows it
 * by shrinking that padding. onInterceptTouchEvent notes where a gesture starts and claims the
 * gesture once a downward move passes the touch slop while the subclass reports its view at the
 * top. After that, onTouchEvent moves the header, and on release it either starts a refresh or
 * hides the header again. The dragging, downY and refreshing fields carry this state between the
 * two handlers. While refreshing is set, no new drag is claimed until onRefreshComplete clears it.
 */
package com.gartetor.refresh;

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
 * Vertical layout of a pull header above a refreshable view. When the mode allows pulling from the
 * start and the refreshable view is at its top, dragging down reveals the header (at half the drag
 * distance); letting go past the header's height starts a refresh and calls the OnRefreshListener.
 * The owner ends it with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pulling down from the top refreshes. */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final View headerView;
    private final TextView tipsText;
    private final ProgressBar progressBar;
    /**
     * Measured once in the constructor with unspecified specs, so this is the header's natural
     * height; being final, it does not follow later changes to the header's content.
     */
    private final int headerHeight;
    private final int touchSlop;

    /**
     * With DISABLED, onInterceptTouchEvent never claims a gesture, so dragging stays false and
     * every touch falls through to the plain layout handling.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header1, this, false);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        // The header is measured before it is added so its height is known for the hidden starting
        // offset; UNSPECIFIED lets it take the full height it wants.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts hidden: a top padding of minus its height pushes all of its content above the
        // layout's top edge.
        setHeaderTop(-headerHeight);

        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 makes the refreshable view fill whatever height the header leaves
        // in the vertical layout.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that is pulled, e.g. a list. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its very top. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header in the refreshing state and calls the listener. */
    public void setRefreshing() {
        // Stops a second listener call while a refresh is running, whether it comes from a release
        // or a direct call.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Top padding 0 shows the whole header for as long as the refresh lasts.
        setHeaderTop(0);
        progressBar.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.pull_to_refresh_refreshing_label2);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Ends a refresh and hides the header. */
    public void onRefreshComplete() {
        // Clears the flag even when no refresh was running, and resets the text and offset so the
        // next pull starts from the hidden state.
        refreshing = false;
        progressBar.setVisibility(View.GONE);
        tipsText.setText(R.string.pull_to_refresh_pull_label);
        setHeaderTop(-headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, events go straight to the children, so the list scrolls instead of
        // being pulled again.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts over, and the down point is the origin for both the slop
                // check and the pull distance in onTouchEvent.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, and only when the view is at its top. For example,
                // with a slop of 16 px, a move to 20 px below the down point claims the gesture.
                if (!dragging && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent here and the child
        // is sent a cancel, as the framework does on interception.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a claimed drag, the layout handles touches as a plain LinearLayout.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Half the finger distance, clamped at 0 so moving back above the start leaves the header
        // hidden. For example, 300 px below the down point with a 120 px header gives pulled 150,
        // a top of 30 and the release label.
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderTop(pulled - headerHeight);
                tipsText.setText(pulled >= headerHeight ? R.string.pull_to_refresh_release_label2
                        : R.string.pull_to_refresh_pull_label);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel never refreshes, even past the threshold; an up short of the header
                // height hides it again.
                if (ev.getAction() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    setRefreshing();
                } else {
                    setHeaderTop(-headerHeight);
                }
                return true;
            default:
                // Other actions during a claimed drag are consumed so they do not reach the
                // layout's own handling.
                return true;
        }
    }

    /**
     * Moves the header through its top padding rather than its layout position; a negative value
     * hides that many pixels of it.
     */
    private void setHeaderTop(int top) {
        headerView.setPadding(0, top, 0, 0);
    }
}
