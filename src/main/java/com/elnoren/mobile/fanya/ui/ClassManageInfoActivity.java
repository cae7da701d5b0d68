package com.elnoren.mobile.fanya.ui;

import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * Class management screen that the user closes with a swipe from the edge: hosts the fragment of
 * the "fragment" extra; ClassManageInfoActivityClosure allows the swipe, and a finished swipe acts
 * as the back key.
 */
public class ClassManageInfoActivity extends SwipeBackFragmentContainerActivity {

    private final SwipeBackCallback swipeBackCallback = new ClassManageInfoActivityClosure(this);

    @Override
    public boolean canSwipeBack() {
        return swipeBackCallback.canSwipeBack();
    }
}
