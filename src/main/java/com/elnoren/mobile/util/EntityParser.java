package com.elnoren.mobile.util;

import org.apache.http.HttpEntity;

/**
 * Reads a JSON response into a generic wrapper of item objects, as {@link ResponseParser}.
 */
public class EntityParser {

    public static Object parse(HttpEntity entity, Class<?> wrapperClass, Class<?> itemClass) {
        return ResponseParser.parse(entity, wrapperClass, itemClass);
    }
}
