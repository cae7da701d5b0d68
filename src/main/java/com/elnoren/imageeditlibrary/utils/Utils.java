package com.elnoren.imageeditlibrary.utils;

import java.util.UUID;

public class Utils {

    /**
     * A fresh random id, used to name edited image files.
     */
    public static String generaterUUID() {
        return UUID.randomUUID().toString();
    }
}
