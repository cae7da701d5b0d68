/*
 * Builds a HeaderInterceptor from a fresh map of User-Agent and Accept-Language values, read from
 * NetworkHelper's system values on each call.
 */
package com.elnoren.library.network;

import java.util.HashMap;
import java.util.Map;

import com.elnoren.library.network.okhttp.interceptor.HeaderInterceptor;

public class DefaultHeaderProvider extends NetworkLogger {

    @Override
    public HeaderInterceptor createInterceptor() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", NetworkHelper.systemUserAgent());
        headers.put("Accept-Language", NetworkHelper.systemLanguage());
        return new HeaderInterceptor(headers);
    }
}
