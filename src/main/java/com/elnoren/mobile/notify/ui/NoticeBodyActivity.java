package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The notice detail screen: hosts {@link NoticeDetailFragment} with the intent's extras (noticeId,
 * notice, from...) as its arguments.
 */
public class NoticeBodyActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return NoticeDetailFragment.newInstance(extras());
    }
}
