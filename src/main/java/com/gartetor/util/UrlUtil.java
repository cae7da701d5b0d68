package com.gartetor.util;

/**
 * What a scanned text is: a whole web url, or a text holding a link.
 */
public class UrlUtil {

    private UrlUtil() {
    }

    public static boolean isWebUrl(String text) {
        return LinkParser.isHttpUrl(text);
    }

    /** The link inside the text, or null. */
    public static String parseAppUrl(String text) {
        return LinkParser.extractLink(text);
    }
}
