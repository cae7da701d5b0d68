package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The notice-folder editor opened from the inbox (a new folder, or the "noticeFolder" extra to rename): hosts {@link NoticeFolderEditFragment} with the intent's extras as its arguments.
 */
public class NoticeListFolderActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoticeFolderEditFragment());
    }
}
