package com.elnoren.reader.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks and comparisons the reader uses on collections, strings and values.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /** The text with line breaks and tabs turned into spaces and trimmed; "" for null. */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\r\\n\\t]+", " ").trim();
    }
}
