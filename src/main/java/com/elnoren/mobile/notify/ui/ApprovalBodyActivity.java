package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The approval detail screen (notices of source type 4001 and 4002): hosts {@link ApprovalFragment} with the intent's extras (noticeId, noticetitle) as its arguments.
 */
public class ApprovalBodyActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return ApprovalFragment.newInstance7(extras());
    }
}
