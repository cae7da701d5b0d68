package com.gartetor.util;

import java.io.File;

/**
 * File copy and delete.
 */
public class FileUtil {

    private FileUtil() {
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(File file) {
        return file != null && ActivityUtils.deleteRecursively(file.getAbsolutePath());
    }

    public static boolean copyFile(File src, File dest) {
        return ActivityUtils.copyFile(src, dest);
    }
}
