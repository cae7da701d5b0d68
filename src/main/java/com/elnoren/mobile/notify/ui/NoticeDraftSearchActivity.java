package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

/**
 * The notice drafts searched: the search box of {@link NoticeSearchActivity} over {@link NoticeDraftFragment}.
 */
public class NoticeDraftSearchActivity extends NoticeSearchActivity {

    @Override
    protected Fragment createFragment() {
        return new NoticeDraftFragment();
    }
}
