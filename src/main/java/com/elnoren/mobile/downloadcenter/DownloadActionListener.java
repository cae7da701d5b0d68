package com.elnoren.mobile.downloadcenter;

import android.view.View;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * What a row of the download centre's list reports: a tap, a long press (edit), the swipe's delete and
 * the state button (start, pause, resume).
 */
public interface DownloadActionListener {

    void onItemClick(View view, DownloadTask task);

    void onItemLongClick(View view, DownloadTask task);

    void onDeleteClick(View view, DownloadTask task);

    void onOptionClick(View view, DownloadTask task);
}
