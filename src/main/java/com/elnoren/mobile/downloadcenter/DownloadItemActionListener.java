package com.elnoren.mobile.downloadcenter;

import android.view.View;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * What a row of a download list reports: a tap, the swipe's delete and the state button.
 */
public interface DownloadItemActionListener {

    void onItemClick(View view, DownloadTask task);

    void onDeleteClick(View view, DownloadTask task);

    void onOptionClick(View view, DownloadTask task);
}
