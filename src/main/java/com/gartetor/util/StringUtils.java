package com.gartetor.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return StringUtils3.isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        return StringUtils3.isBlank(str);
    }

    public static boolean isEqual(String a, String b) {
        return StringUtils3.isEqual(a, b);
    }

    public static boolean equals(String a, String b) {
        return StringUtils3.isEqual(a, b);
    }
}
