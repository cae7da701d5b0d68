/*
 * Copies each request, sets every header pair whose name and value are both non-null on the copy,
 * and passes the copy down the chain.
 */
package com.elnoren.library.network.okhttp.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the given headers on every request, replacing a header of the same name.
 */
public class HeaderInterceptor implements Interceptor {

    /**
     * Kept by reference, not copied, so later changes to the caller's map show in later requests;
     * null means no headers are set.
     */
    private final Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header replaces any existing values of that name, so a header the request
                    // already had ends up with this single value.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
