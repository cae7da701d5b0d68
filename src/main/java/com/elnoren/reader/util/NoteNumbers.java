package com.elnoren.reader.util;

/**
 * Numbers read from a note file's attributes: an empty or malformed value reads as 0.
 */
final class NoteNumbers {

    private NoteNumbers() {
    }

    static int toInt(String value) {
        return (int) toFloat(value);
    }

    static float toFloat(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
