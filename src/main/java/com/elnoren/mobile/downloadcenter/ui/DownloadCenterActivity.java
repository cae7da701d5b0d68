package com.elnoren.mobile.downloadcenter.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The download centre: hosts {@link DownloadCenterFragment} (the downloaded packages and chapter groups)
 * with the intent's extras as its arguments.
 */
public class DownloadCenterActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return DownloadCenterFragment.newInstance(extras());
    }
}
