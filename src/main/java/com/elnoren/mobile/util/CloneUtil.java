package com.elnoren.mobile.util;

/**
 * Deep copies of parcelable or serializable objects, as {@link ObjectCopier}.
 */
public class CloneUtil {

    @SuppressWarnings("unchecked")
    public static <T> T deepClone(T object) {
        return (T) ObjectCopier.copy(object);
    }
}
