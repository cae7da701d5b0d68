package com.elnoren.reader.pdz.cache;

/**
 * Reads the numbers of the note XML: plain floats, and dimensions that may carry a unit
 * (e.g. "206pt"). Text that is not a number reads as 0.
 */
public class FloatParser {

    private FloatParser() {
    }

    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** The leading number of a dimension, without its unit. */
    public static float parseDimension(String text) {
        if (text == null) {
            return 0f;
        }
        String value = text.trim();
        int end = 0;
        while (end < value.length()) {
            char c = value.charAt(end);
            if ((c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+') {
                end++;
            } else {
                break;
            }
        }
        return parseFloat(value.substring(0, end));
    }
}
