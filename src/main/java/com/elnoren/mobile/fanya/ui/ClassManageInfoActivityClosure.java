package com.elnoren.mobile.fanya.ui;

import com.elnoren.library.app.swipeback.SwipeBackCallback;

/**
 * Maps a swipe-back gesture to the activity's normal back handling and always reports it as
 * consumed.
 */
class ClassManageInfoActivityClosure implements SwipeBackCallback {
    final ClassManageInfoActivity activity;

    ClassManageInfoActivityClosure(ClassManageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSwipeBack() {
        activity.onBackPressed();
        return true;
    }
}
