/*
 * Keeps a REFRESHING/IDLE status next to SwipeRefreshLayout's spinner and forwards gestures to the
 * delegate. The pull listener set during construction marks the status REFRESHING and then calls
 * delegate.onRefresh. The scroll listener that attachRecyclerView adds calls canLoadMore only when
 * the list settles at its bottom, no refresh is running, and the view holder, if one is set,
 * allows loading more. The delegate and view holder are read on each event, so either may be set
 * or replaced at any time.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elnoren.mobile.note.views.VerticalSwipeRefreshLayout;

/**
 * The note detail's pull-to-refresh frame around its RecyclerView. Pulling down starts a refresh
 * through the delegate; scrolling to the bottom asks the delegate whether to load more. The
 * status stays REFRESHING until the screen calls finishRefreshing.
 */
public class NoteDetailRefreshLayout extends VerticalSwipeRefreshLayout {

    public enum RefreshStatus {
        IDLE, REFRESHING
    }

    public interface RefreshDelegate {
        void onRefresh(NoteDetailRefreshLayout refreshLayout);

        /** Called when the list reaches its end; true if the delegate starts loading more. */
        boolean canLoadMore(NoteDetailRefreshLayout refreshLayout);
    }

    /**
     * May be null; a pull then still marks the status REFRESHING but calls no one.
     */
    private RefreshDelegate delegate;
    private NoteRefreshViewHolder refreshViewHolder;
    /**
     * Only the pull listener sets REFRESHING and only finishRefreshing sets IDLE again, so
     * load-more checks stay blocked until the screen ends each refresh.
     */
    private RefreshStatus currentRefreshStatus = RefreshStatus.IDLE;

    public NoteDetailRefreshLayout(Context context) {
        super(context);
        init();
    }

    public NoteDetailRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors so the pull listener exists however the view is created, from
     * code or from a layout file.
     */
    private void init() {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before calling the delegate, so a delegate that reads
                // getCurrentRefreshStatus inside onRefresh already sees REFRESHING.
                currentRefreshStatus = RefreshStatus.REFRESHING;
                if (delegate != null) {
                    delegate.onRefresh(NoteDetailRefreshLayout.this);
                }
            }
        });
    }

    public void setDelegate(RefreshDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(NoteRefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
        // The holder must not be null, since it is dereferenced here. A resource id of 0 counts as
        // no colour, and the spinner keeps its default background.
        if (refreshViewHolder.getBackgroundColorRes() != 0) {
            setProgressBackgroundColorSchemeResource(refreshViewHolder.getBackgroundColorRes());
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        setScrollUpChild(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // canScrollVertically(1) false means the list cannot move further down. Testing
                // only on SCROLL_STATE_IDLE makes this fire once when a scroll settles, not on
                // every frame. A null holder counts as load-more enabled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)
                        && currentRefreshStatus != RefreshStatus.REFRESHING && delegate != null
                        && (refreshViewHolder == null || refreshViewHolder.isLoadingMoreEnabled())) {
                    delegate.canLoadMore(NoteDetailRefreshLayout.this);
                }
            }
        });
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return currentRefreshStatus;
    }

    /**
     * Resets the status before hiding the spinner; until this runs, reaching the bottom asks
     * nothing of the delegate.
     */
    public void finishRefreshing() {
        currentRefreshStatus = RefreshStatus.IDLE;
        setRefreshing(false);
    }
}
