/*
 * Collects client settings through chained setters, each returning the same builder, and only
 * reads them when build is called, so setters may come in any order. Each build gives a new
 * OkHttpClient, asks the NetworkLogger for a new header interceptor and wraps the store in a new
 * CookieJarAdapter. Interceptors go in as application interceptors in this order: the header
 * interceptor, then the added ones in the order given, then the logging one.
 */
package com.elnoren.library.network.okhttp;

import com.elnoren.library.InterceptorProvider;
import com.elnoren.library.network.NetworkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds an OkHttpClient: timeouts in milliseconds, the header interceptor of a NetworkLogger
 * (the header provider), cookies through a CookieStore, added interceptors in order, and request
 * logging when enabled.
 */
public class OkHttpClientBuilder {

    private boolean loggingEnabled;
    /**
     * Defaults in milliseconds: 15000 is 15 seconds to connect, 30000 is 30 seconds each for reads
     * and writes; a setter replaces one of them for every later build.
     */
    private long connectTimeout = 15000;
    private long readTimeout = 30000;
    private long writeTimeout = 30000;
    /**
     * Despite its type name, this object supplies the header interceptor; setHeaders and setLogger
     * both fill it, and null means no header interceptor is added.
     */
    private NetworkLogger headers;
    private CookieStore cookieStore;
    /**
     * Never holds null, because add filters it out, so build can add every entry without a check.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();

    public OkHttpClientBuilder setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public OkHttpClientBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public OkHttpClientBuilder setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public OkHttpClientBuilder setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public OkHttpClientBuilder setHeaders(NetworkLogger headers) {
        this.headers = headers;
        return this;
    }

    public OkHttpClientBuilder setLogger(NetworkLogger headers) {
        return setHeaders(headers);
    }

    public OkHttpClientBuilder setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    public OkHttpClientBuilder setCookieJar(CookieStore cookieStore) {
        return setCookieStore(cookieStore);
    }

    /** Replaces the added interceptors; null entries are skipped. */
    public OkHttpClientBuilder setInterceptors(Interceptor[] interceptors) {
        // Cleared first, so a null or empty array leaves no added interceptors at all.
        this.interceptors.clear();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                add(interceptor);
            }
        }
        return this;
    }

    public OkHttpClientBuilder add(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        if (headers != null) {
            // A null result is skipped rather than handed to OkHttp.
            Interceptor headerInterceptor = headers.createInterceptor();
            if (headerInterceptor != null) {
                builder.addInterceptor(headerInterceptor);
            }
        }
        if (cookieStore != null) {
            // A new adapter per build, but every client built from this builder shares the one
            // CookieStore.
            builder.cookieJar(new CookieJarAdapter(cookieStore));
        }
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        if (loggingEnabled) {
            // Added last, so it sees each request after the header interceptor and the added
            // interceptors have changed it.
            builder.addInterceptor(new InterceptorProvider().createInterceptor());
        }
        return builder.build();
    }
}
