package com.elnoren.mobile.app;

import com.elnoren.library.app.swipeback.SwipeBackCallback;

/**
 * Swipe-back callback that always allows swiping back.
 */
class SwipeBackFragmentContainerActivityClosure implements SwipeBackCallback {
    final SwipeBackFragmentContainerActivity activity;

    SwipeBackFragmentContainerActivityClosure(SwipeBackFragmentContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }
}
