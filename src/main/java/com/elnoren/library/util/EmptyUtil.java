/*
 * Null-tolerant varargs checks. A null or zero-length argument array counts as empty, and a group
 * is empty only when every element is null or empty, so one filled element makes the result false.
 */
package com.elnoren.library.util;

import java.util.Collection;

public class EmptyUtil {

    private EmptyUtil() {
    }

    /**
     * 判断输入值是否全部为空 [空白字符视为正常字符，不为空]
     *
     * @param texts 输入值
     */
    public static boolean isEmpty(CharSequence... texts) {
        // isEmpty("", null) is true; isEmpty("", " ") is false because a space has length 1.
        if (texts == null || texts.length == 0) return true;
        for (CharSequence text : texts) {
            if (text != null && text.length() > 0) return false;
        }
        return true;
    }

    public static boolean isNotEmpty(CharSequence... texts) {
        return !isEmpty(texts);
    }

    /**
     * 判断输入值是否全部空白  [空白字符为空]
     *
     * @param texts 输入值
     */
    public static boolean isBlank(CharSequence... texts) {
        if (texts == null || texts.length == 0) return true;
        for (CharSequence text : texts) {
            // trim drops leading and trailing characters up to U+0020, so isBlank("  ", null) is
            // true.
            if (text != null && text.toString().trim().length() > 0) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence... texts) {
        return !isBlank(texts);
    }


    /**
     * 判断集合是否全部没有元素
     */
    public static boolean isEmpty(Collection... collections) {
        if (collections == null || collections.length == 0) return true;
        for (Collection collection : collections) {
            if (collection != null && !collection.isEmpty()) return false;
        }
        return true;
    }

    public static boolean isNotEmpty(Collection... collections) {
        return !isEmpty(collections);
    }

}
