package com.elnoren.download.action;

/**
 * The shelf's name for {@link com.elnoren.download.control.DownloadActions}: the same broadcast actions.
 */
public final class DownloadActions {

    public static final String ACTION_DOWNLOAD_DONE = com.elnoren.download.control.DownloadActions.ACTION_DOWNLOAD_DONE;
    public static final String ACTION_DOWNLOAD_UPDATE = com.elnoren.download.control.DownloadActions.ACTION_DOWNLOAD_UPDATE;

    private DownloadActions() {
    }
}
