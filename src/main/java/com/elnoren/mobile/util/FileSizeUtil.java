/*
 * Reads the primary external storage with StatFs and multiplies block counts by block size in long
 * arithmetic; any exception, such as an unreadable path, yields -1. formatSize picks the largest
 * unit the size reaches and prints it with two decimals.
 */
package com.elnoren.mobile.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Space on external storage, in bytes (-1 when it cannot be read), and sizes as text.
 */
public class FileSizeUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() {
        return isExternalStorageAvailable();
    }

    public static long getAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getAvailableExternalSize() {
        return getAvailableSize();
    }

    public static long getTotalSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return -1;
        }
    }

    /** For example 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB". */
    public static String formatSize(long size) {
        // Sizes under 1024, including the -1 the size getters return on failure, are shown as
        // whole bytes, so -1 gives "-1B".
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            // Locale.US keeps the decimal point a dot; rounding can reach the next unit's bound,
            // so 1048575 gives "1024.00KB".
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
