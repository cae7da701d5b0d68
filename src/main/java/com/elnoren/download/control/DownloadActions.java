package com.elnoren.download.control;

import com.elnoren.util.AppConfig;

/**
 * Broadcast actions of the book downloads: a download finished, a download's state changed (the shelf
 * redraws the book).
 */
public final class DownloadActions {

    public static final String ACTION_DOWNLOAD_DONE = AppConfig.ACTION_PREFIX + "download.done";
    public static final String ACTION_DOWNLOAD_UPDATE = AppConfig.ACTION_PREFIX + "download.update";

    private DownloadActions() {
    }
}
