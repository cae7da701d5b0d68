package com.gartetor.util;

import android.util.SparseIntArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links and @mentions in text. Ranges come back as a SparseIntArray whose keys are start offsets and whose
 * values are the matching end offsets (exclusive).
 */
public class LinkParser {

    /** http(s) or www. links, up to the first whitespace or character that cannot be part of a url. */
    private static final Pattern LINK = Pattern.compile(
            "(?:(?:https?|ftp)://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+",
            Pattern.CASE_INSENSITIVE);

    /** "@" and a name, with the one whitespace that closes the mention when there is one. */
    private static final Pattern AT = Pattern.compile("@[^@\\s]+\\s?");

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{5,15}");

    private LinkParser() {
    }

    private static SparseIntArray ranges(Pattern pattern, CharSequence text) {
        SparseIntArray out = new SparseIntArray();
        if (text == null) {
            return out;
        }
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            out.put(m.start(), m.end());
        }
        return out;
    }

    public static SparseIntArray findLinkRanges(String text) {
        return ranges(LINK, text);
    }

    public static SparseIntArray findHighlightRanges(String text) {
        return ranges(LINK, text);
    }

    public static SparseIntArray findAtRanges(CharSequence text) {
        return ranges(AT, text);
    }

    public static SparseIntArray findAtSpans(String text) {
        return ranges(AT, text);
    }

    public static SparseIntArray parseAtPositions(String text) {
        return ranges(AT, text);
    }

    /** Whether the whole text (trimmed) is one http or https url. */
    public static boolean isHttpUrl(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        String lower = s.toLowerCase(java.util.Locale.ROOT);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }
        Matcher m = LINK.matcher(s);
        return m.matches();
    }

    public static boolean isUrl(String text) {
        return isHttpUrl(text);
    }

    /** The first link in the text, or null when there is none. */
    public static String extractLink(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = LINK.matcher(text);
        return m.find() ? m.group() : null;
    }

    public static String parseResourceLink(String text) {
        return extractLink(text);
    }

    /** Digits with an optional leading "+", 5 to 15 long, once spaces and dashes are taken out. */
    public static boolean isPhoneNumber(String text) {
        if (text == null) {
            return false;
        }
        return PHONE.matcher(text.replaceAll("[\\s\\-]", "")).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
