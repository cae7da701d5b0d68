/*
 * Answers whether a char sequence is empty by delegating to StringUtils.
 */
package com.gartetor.util;

/**
 * Null-safe string checks.
 */
public class StringChecks {

    private StringChecks() {
    }

    public static boolean isEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }
}
