package com.elnoren.mobile.downloadcenter.util;

import com.elnoren.mobile.util.FileSizeUtil;

/**
 * Download and package sizes as text, as {@link FileSizeUtil#formatSize(long)}.
 */
public class DownloadSizeFormatter {

    public static String format(long size) {
        return FileSizeUtil.formatSize(size);
    }

    public static String formatSize(long size) {
        return format(size);
    }
}
