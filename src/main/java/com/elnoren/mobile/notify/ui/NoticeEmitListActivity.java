package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A notice list opened from the inbox (the sent notices, or one folder's notices by its "folderId" and "folderName" extras): hosts {@link NoticeListFragment} with the intent's extras as its arguments.
 */
public class NoticeEmitListActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoticeListFragment());
    }
}
