/*
 * Creates Retrofit client builders preset from NetworkHelper: logging follows the debug flag, and
 * the builder gets its headers and cookie store.
 */
package com.elnoren.library.network;

import okhttp3.Interceptor;

import com.elnoren.library.network.retrofit.ApiClientBuilder;

public class NetworkManager {

    /** A new builder per call (createRetrofit), so one caller's parser or base URL stays its own. */
    public static ApiClientBuilder getInstance() {
        return createRetrofit();
    }

    public static ApiClientBuilder builder() {
        return createRetrofit();
    }

    public static ApiClientBuilder newBuilder() {
        return createRetrofit();
    }

    /**
     * Reads NetworkHelper on every call, so a config passed to init later only affects builders
     * created after that.
     */
    public static ApiClientBuilder createRetrofit() {
        return new ApiClientBuilder()
                .setLoggingEnabled(NetworkHelper.isDebug())
                .setHeaders(NetworkHelper.getHeaders())
                .setCookieJar(NetworkHelper.getCookieJar());
    }

    /**
     * Same as createRetrofit, plus one extra interceptor from InterceptorProvider.
     */
    public static ApiClientBuilder createDebugRetrofit() {
        return createRetrofit().addInterceptors(new Interceptor[]{
                new com.elnoren.library.InterceptorProvider().createInterceptor()
        });
    }
}
