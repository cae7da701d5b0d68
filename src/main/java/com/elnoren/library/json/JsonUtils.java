package com.elnoren.library.json;

/**
 * JSON parsing with the shared tolerant Gson of GsonProvider.
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonProvider.fromJson(json, classOfT);
    }
}
