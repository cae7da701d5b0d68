package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

/**
 * The readers of a notice searched: the search box of {@link NoticeSearchActivity} over {@link NoticeReadersFragment2}.
 */
public class NoticeReadersSearchActivity extends NoticeSearchActivity {

    @Override
    protected Fragment createFragment() {
        return new NoticeReadersFragment2();
    }
}
