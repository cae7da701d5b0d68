package com.elnoren.mobile.downloadcenter;

import android.view.View;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * What a row of the download centre's list reports: those of {@link DownloadItemActionListener} and a long
 * press (edit).
 */
public interface DownloadActionListener extends DownloadItemActionListener {

    void onItemLongClick(View view, DownloadTask task);
}
