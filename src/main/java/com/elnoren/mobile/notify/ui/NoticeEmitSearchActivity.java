package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

/**
 * The sent-notice list (and a folder's notices) searched: the search box of {@link NoticeSearchActivity} over {@link NoticeListFragment}.
 */
public class NoticeEmitSearchActivity extends NoticeSearchActivity {

    @Override
    protected Fragment createFragment() {
        return new NoticeListFragment();
    }
}
