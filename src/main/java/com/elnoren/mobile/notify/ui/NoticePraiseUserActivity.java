package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The users who liked a notice: hosts {@link NoticeLikedFragment} with the intent's extras (noticeId, praiseCount) as its arguments.
 */
public class NoticePraiseUserActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoticeLikedFragment());
    }
}
