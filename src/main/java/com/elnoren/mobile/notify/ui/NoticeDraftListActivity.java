package com.elnoren.mobile.notify.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The notice drafts of the current account: hosts {@link NoticeDraftFragment} with the intent's extras as its arguments.
 */
public class NoticeDraftListActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoticeDraftFragment());
    }
}
