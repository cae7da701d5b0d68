package com.elnoren.mobile.fanya.ui;

import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * Class management screen that the user closes with a swipe from the edge: hosts the fragment of
 * the "fragment" extra; BackOnSwipeCallback allows the swipe, and a finished swipe acts
 * as the back key.
 */
public class ClassManageInfoActivity extends SwipeBackFragmentContainerActivity {

    private final SwipeBackCallback swipeBackCallback = new BackOnSwipeCallback(this);

    @Override
    public boolean canSwipeBack() {
        return swipeBackCallback.canSwipeBack();
    }

    /**
     * Maps a swipe-back gesture to the activity's normal back handling and always reports it as
     * consumed.
     */
    static class BackOnSwipeCallback implements SwipeBackCallback {
        final ClassManageInfoActivity activity;

        BackOnSwipeCallback(ClassManageInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onSwipeBack() {
            activity.onBackPressed();
            return true;
        }
    }
}
