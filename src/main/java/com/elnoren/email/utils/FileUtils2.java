package com.elnoren.email.utils;

import java.io.File;

public class FileUtils2 {

    /**
     * The file's length in bytes, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }
}
