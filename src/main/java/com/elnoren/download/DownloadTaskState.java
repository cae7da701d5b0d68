package com.elnoren.download;

/**
 * The web pages' name for {@link DownloadStateHelper}: whether a book's download runs or waits.
 */
public class DownloadTaskState extends DownloadStateHelper {

    protected DownloadTaskState() {
    }
}
