package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Batch editing of the notice list (pin, sort, move, delete): hosts {@link NoticeBatchEditFragment} with the intent's extras (mListData, folderId, kw...) as its arguments.
 */
public class NoticeFolderBatchEditingActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoticeBatchEditFragment());
    }
}
