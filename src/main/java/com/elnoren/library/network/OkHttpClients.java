/*
 * Creates OkHttp client builders with a connect timeout of 15 * 1000 and read and write timeouts
 * of 30 * 1000. Logging follows the debug flag, and headers and cookie store come from
 * NetworkHelper. Each call returns a new builder.
 */
package com.elnoren.library.network;

import okhttp3.Interceptor;

import com.elnoren.library.network.okhttp.OkHttpClientBuilder;

public class OkHttpClients {

    public static OkHttpClientBuilder createDefaultClient() {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        builder.setLoggingEnabled(NetworkHelper.isDebug());
        builder.setConnectTimeout(15 * 1000);
        builder.setReadTimeout(30 * 1000);
        builder.setWriteTimeout(30 * 1000);
        builder.setHeaders(NetworkHelper.getHeaders());
        builder.setCookieJar(NetworkHelper.getCookieJar());
        return builder;
    }

    public static OkHttpClientBuilder createDebugClient() {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        builder.setLoggingEnabled(NetworkHelper.isDebug());
        builder.setConnectTimeout(15 * 1000);
        builder.setReadTimeout(30 * 1000);
        builder.setWriteTimeout(30 * 1000);
        builder.setHeaders(NetworkHelper.getHeaders());
        builder.setCookieJar(NetworkHelper.getCookieJar());
        // This one-element interceptor array is the only difference from createDefaultClient.
        builder.setInterceptors(new Interceptor[]{
                new com.elnoren.library.InterceptorProvider().createInterceptor()
        });
        return builder;
    }
}
