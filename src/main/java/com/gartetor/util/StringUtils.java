/*
 * Null-safe string helpers: emptiness and blank checks, equality, url and scheme tests, bounded
 * substrings, lenient number parsing, phone matching, keyword colouring and clipboard copy. Every
 * method is static and keeps no state. Several methods are other names for one check and only
 * forward to it, so each pair answers alike for every input. The number parsers return 0 instead
 * of throwing.
 */
package com.gartetor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Null-safe string checks used across the app.
 */
public class StringUtils {

    private StringUtils() {
    }

    /** true for null or "" */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    /** true for null, "" or only whitespace */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty string skips the loop and counts as blank, like null.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Not blank and not the literal "null" the server sends for a missing value. */
    public static boolean isValid(String str) {
        // The trim comes first, so " NULL " is invalid as well as "null".
        return !isBlank(str) && !"null".equalsIgnoreCase(str.trim());
    }

    /** Two nulls are equal; a null and a non-null are not. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEquals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean contains(String str, String sub) {
        return str != null && sub != null && str.contains(sub);
    }

    public static boolean endsWith(String str, String suffix) {
        return str != null && suffix != null && str.endsWith(suffix);
    }

    /** Whether the catalog id is the given one. */
    public static boolean isCata(String cataId, String target) {
        return isEqual(cataId, target);
    }

    public static boolean isUrl(String str) {
        if (isBlank(str)) {
            return false;
        }
        String s = str.trim().toLowerCase(Locale.ROOT);
        return s.startsWith("http://") || s.startsWith("https://");
    }

    public static boolean isNetworkUrl(String str) {
        return isUrl(str);
    }

    public static boolean startsWithHttp(String str) {
        return str != null && str.startsWith("http://");
    }

    /** Whether the string starts with a scheme such as "http:" or "file:". */
    public static boolean hasUrlScheme(String url) {
        if (url == null) {
            return false;
        }
        // A colon at index 0, or no colon at all, means there is no scheme.
        int colon = url.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        for (int i = 0; i < colon; i++) {
            char c = url.charAt(i);
            // The first character must be a letter; later ones may also be digits, '+', '-' or
            // '.'. So "file:/x" and even "C:\dir" pass, while "1a:b" fails.
            boolean ok = Character.isLetter(c) || (i > 0 && (Character.isDigit(c) || c == '+' || c == '-' || c == '.'));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** null becomes "", other text is trimmed. */
    public static String normalize(String str) {
        return str == null ? "" : str.trim();
    }

    /** Substring that clamps the bounds to the string instead of throwing. */
    public static String subString(String str, int start, int end) {
        if (str == null) {
            return null;
        }
        // The bounds are clamped before the comparison. For example, ("hello", -2, 10) gives
        // "hello", while (3, 1) gives "" rather than throwing.
        start = Math.max(0, start);
        end = Math.min(str.length(), end);
        if (start >= end) {
            return "";
        }
        return str.substring(start, end);
    }

    public static int parseInt(String str) {
        if (isBlank(str)) {
            return 0;
        }
        try {
            // Only whole trimmed integers parse; "12.5", "abc" and values beyond the int range all
            // give 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Phone numbers match when their digits match, ignoring a leading country code "86". */
    public static boolean matchPhone(String phone1, String phone2) {
        // Only digits are compared. For example, "+86 123 4567 8901" becomes "8612345678901",
        // which strips to "12345678901" and matches "12345678901".
        String a = digits(phone1);
        String b = digits(phone2);
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        return stripCountryCode(a).equals(stripCountryCode(b));
    }

    private static String digits(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String stripCountryCode(String digits) {
        // The length guard means an 11-digit number that happens to start with 86 keeps all its
        // digits.
        if (digits.length() > 11 && digits.startsWith("86")) {
            return digits.substring(2);
        }
        return digits;
    }

    /**
     * Colours every occurrence of keyword (case-insensitive) in the builder, in place, and returns the same builder.
     */
    public static SpannableStringBuilder highlight(SpannableStringBuilder builder, String keyword, int color) {
        if (builder == null || isEmpty(keyword)) {
            return builder;
        }
        String text = builder.toString().toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int index = text.indexOf(key);
        while (index >= 0) {
            // Each match gets its own span object.
            builder.setSpan(new ForegroundColorSpan(color), index, index + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the whole match, so overlaps are not coloured: in "aaa" the
            // keyword "aa" colours only the first two characters.
            index = text.indexOf(key, index + key.length());
        }
        return builder;
    }

    public static SpannableStringBuilder highlightKeyword(SpannableStringBuilder builder, String keyword, int color) {
        return highlight(builder, keyword, color);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip gets a null label; the call does nothing when the clipboard service is
            // unavailable.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** The value as an int: numbers are truncated, text is parsed (trimmed), anything else gives 0. */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            // intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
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
                // This is the fallback for decimal text: "3.7" gives 3 and "1e3" gives 1000.
                // Out-of-range text such as "3000000000" is clamped by the cast to
                // Integer.MAX_VALUE.
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
