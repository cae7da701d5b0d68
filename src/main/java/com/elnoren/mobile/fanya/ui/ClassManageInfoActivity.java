package com.elnoren.mobile.fanya.ui;

import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * Class management screen that the user closes with a swipe from the edge: hosts the fragment of
 * the "fragment" extra; a finished swipe acts as the back key (ClassManageInfoActivityClosure).
 */
public class ClassManageInfoActivity extends SwipeBackFragmentContainerActivity {

    private final SwipeBackCallback swipeBackCallback = new ClassManageInfoActivityClosure(this);

    @Override
    public boolean canSwipeBack() {
        return swipeBackCallback.canSwipeBack();
    }

    /** Called by the swipe container when a swipe closes the screen. */
    public boolean onSwipeBack() {
        return swipeBackCallback.onSwipeBack();
    }
}
