package com.selnevio.core.xutils.common.util;

/**
 * A column and the value an update sets it to.
 */
public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
