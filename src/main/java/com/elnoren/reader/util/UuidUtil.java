package com.elnoren.reader.util;

import java.util.UUID;

/**
 * Ids of new marks and notes.
 */
public class UuidUtil {

    private UuidUtil() {
    }

    /** A random UUID as 32 hex digits without dashes. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
