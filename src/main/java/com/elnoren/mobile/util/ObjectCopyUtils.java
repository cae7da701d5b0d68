package com.elnoren.mobile.util;

/**
 * Deep copies of parcelable or serializable objects, as {@link ObjectCopier}.
 */
public class ObjectCopyUtils {

    public static Object deepCopy(Object object) {
        return ObjectCopier.copy(object);
    }
}
