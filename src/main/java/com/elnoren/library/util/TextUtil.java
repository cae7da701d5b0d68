/*
 * Null-safe test that a char sequence holds at least one character.
 */
package com.elnoren.library.util;

public class TextUtil {

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
