package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The notice inbox and outbox: hosts {@link NoticeListFragment2} with the intent's extras
 * (send_type, showType...) as its arguments.
 */
public class NoticeListActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoticeListFragment2());
    }
}
