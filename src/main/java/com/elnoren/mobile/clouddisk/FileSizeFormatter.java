package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.util.FileSizeUtil;

/**
 * Sizes of cloud files as text, as {@link FileSizeUtil#formatSize(long)} (the server sends sizes
 * as decimal strings, which callers parse to numbers).
 */
public class FileSizeFormatter {

    public static String format(double size) {
        return FileSizeUtil.formatSize((long) size);
    }

    public static String formatFileSize(double size) {
        return format(size);
    }
}
