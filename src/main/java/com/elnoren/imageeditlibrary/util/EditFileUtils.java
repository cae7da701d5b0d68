package com.elnoren.imageeditlibrary.util;

import java.util.UUID;

public class EditFileUtils {

    /**
     * A unique key for an edited image file: the time and a random id.
     */
    public static String createFileKey() {
        return System.currentTimeMillis() + UUID.randomUUID().toString();
    }
}
