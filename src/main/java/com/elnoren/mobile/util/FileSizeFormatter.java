package com.elnoren.mobile.util;

/**
 * Sizes as text, as {@link FileSizeUtil#formatSize(long)}.
 */
public class FileSizeFormatter {

    public static String format(long size) {
        return FileSizeUtil.formatSize(size);
    }
}
