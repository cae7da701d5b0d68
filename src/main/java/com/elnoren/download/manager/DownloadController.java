package com.elnoren.download.manager;

/**
 * The shelf's name for {@link com.elnoren.download.control.DownloadController}:
 * {@code getInstance()} and the data settings are that one controller's.
 */
public class DownloadController extends com.elnoren.download.control.DownloadController {

    protected DownloadController() {
    }
}
