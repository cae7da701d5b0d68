package com.elnoren.reminder.activity;

import android.widget.AbsListView;

/**
 * Forwards only scroll-state changes to the activity's scroll handler; per-frame onScroll calls
 * are ignored.
 */
class RemindBoxActivityClosure implements AbsListView.OnScrollListener {
    final RemindBoxActivity activity;

    RemindBoxActivityClosure(RemindBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every state change, including the return to idle, so the handler must tolerate
        // repeated calls.
        activity.scrollHandler.handleScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
