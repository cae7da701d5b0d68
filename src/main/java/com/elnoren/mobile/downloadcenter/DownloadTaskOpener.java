package com.elnoren.mobile.downloadcenter;

/**
 * The resource records' name for {@link DownloadOpener}: {@code getInstance().open(...)} opens a downloaded
 * package the same way.
 */
public class DownloadTaskOpener extends DownloadOpener {

    protected DownloadTaskOpener() {
    }
}
