package com.elnoren.mobile.downloadspecial.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Downloads chapters of a special topic: hosts {@link ChapterDownloadFragment} with the intent's extras as
 * its arguments ("value": the topic's JSON; "from": download or select mode).
 */
public class ChapterDownloadActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return ChapterDownloadFragment.newInstance(extras());
    }
}
