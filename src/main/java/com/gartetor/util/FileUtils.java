package com.gartetor.util;

import java.io.File;

/**
 * File delete.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(File file) {
        return FileUtil.delete(file);
    }
}
