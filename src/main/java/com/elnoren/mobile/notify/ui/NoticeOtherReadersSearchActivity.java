package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

/**
 * The outside readers of a notice searched: the search box of {@link NoticeSearchActivity} over
 * {@link NoticeReadersFragment}, with the readers screen's arguments (sid, noticeId).
 */
public class NoticeOtherReadersSearchActivity extends NoticeSearchActivity {

    @Override
    protected Fragment createFragment() {
        return new NoticeReadersFragment();
    }
}
