/*
 * Builds an OkHttp interceptor that logs, under the "Network" tag, each request's method and URL
 * before it goes on, then the response code, URL and elapsed time once the rest of the chain
 * returns.
 */
package com.elnoren.library;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The debug clients' extra interceptor: logs each request's method and URL and the response code
 * and time.
 */
public class InterceptorProvider {

    private static final String TAG = "Network";

    public Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long start = System.nanoTime();
                Log.d(TAG, "--> " + request.method() + " " + request.url());
                // If proceed throws, no response line is logged and the IOException passes on to
                // the caller.
                Response response = chain.proceed(request);
                Log.d(TAG, "<-- " + response.code() + " " + request.url() + " ("
                        + (System.nanoTime() - start) / 1000000 + " ms)");
                return response;
            }
        };
    }
}
