package com.gartetor.util;

/**
 * Null-safe string checks.
 */
public class StringUtils2 {

    private StringUtils2() {
    }

    public static boolean isEmpty(CharSequence str) {
        return StringUtils3.isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        return StringUtils3.isBlank(str);
    }

    /** The value as an int: numbers are truncated, text is parsed (trimmed), anything else gives 0. */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String s = value.toString().trim();
        if (s.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
