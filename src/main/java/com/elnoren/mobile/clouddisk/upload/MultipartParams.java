/*
 * Static helpers that turn strings into multipart-typed request bodies and put them into a map of
 * parts, skipping unusable entries.
 */
package com.elnoren.mobile.clouddisk.upload;

import android.support.annotation.NonNull;

import com.gartetor.util.StringUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * RequestBody 封装类
 */
public class MultipartParams {
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * 添加String 类型的 参数
     */

    public static void putString(@NonNull Map<String, RequestBody> params,
                                 String key,
                                 String value) {
        putBody(params, key, toRequestBody(value));
    }

    /**
     * String 转RequestBody
     */

    @NonNull
    public static RequestBody toRequestBody(String value) {
        // A null value becomes empty content rather than failing, so putString(map, "k", null)
        // still stores a part.
        final String v = value == null ? "" : value;
        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), v);
    }

    public static void putBody(@NonNull Map<String, RequestBody> params,
                               String key,
                               RequestBody body) {
        // Entries with an empty key or a null body are dropped silently; put replaces the body
        // already stored under the same key.
        if (!StringUtils.isEmpty(key) && body != null) {
            params.put(key, body);
        }
    }

}
