package com.elnoren.bookshelf.util;

import android.os.Environment;
import android.text.TextUtils;

import com.elnoren.mobile.util.FileSizeUtil;

import java.io.File;

/**
 * Where the shelf looks for book files: the primary external storage and a secondary card (the system's
 * SECONDARY_STORAGE, first entry), and the space on external storage (-1 when it cannot be read).
 */
public class StorageLocator {

    public static File getPrimaryDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The secondary card's root, or the primary storage when the system names none. */
    public static File getSecondaryDir() {
        String paths = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(paths)) {
            String first = paths.split(File.pathSeparator)[0];
            if (!TextUtils.isEmpty(first)) {
                return new File(first);
            }
        }
        return getPrimaryDir();
    }

    public static long getAvailableSize() {
        return FileSizeUtil.getAvailableSize();
    }

    public static long getTotalSize() {
        return FileSizeUtil.getTotalSize();
    }

    public static String formatSize(long size) {
        return FileSizeUtil.formatSize(size);
    }
}
