package com.elnoren.mobile.downloadspecial.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Picks chapters of a special topic as resources: hosts {@link ChapterSelectFragment} with the intent's
 * extras as its arguments ("specialId", "item", "title", "maxCount").
 */
public class SelectSubChapterActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return ChapterSelectFragment.newInstance(extras());
    }
}
