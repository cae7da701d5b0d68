package com.elnoren.reader.epub.util;

/**
 * Formats a mark's or note's text for a one-line list item: runs of white space (line breaks
 * included) become one space, and the ends are trimmed; null gives "".
 */
public class ContentFormatter {

    private ContentFormatter() {
    }

    public static String format(String content) {
        if (content == null) {
            return "";
        }
        return content.replaceAll("\\s+", " ").trim();
    }
}
