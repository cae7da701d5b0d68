package com.elnoren.mobile.downloadcenter.util;

/**
 * The download pages' name for {@link DownloadSizeFormatter}: a byte count as a size to show.
 */
public class FileSizeFormatter extends DownloadSizeFormatter {
}
