package com.elnoren.mobile.group.util;

/**
 * The text of a praise, reply or read count in the lists: the number itself, 0 for a negative
 * count (a count the server has not filled in).
 */
public class CountFormatter {

    private CountFormatter() {
    }

    public static String formatCount(int count) {
        return String.valueOf(Math.max(0, count));
    }
}
