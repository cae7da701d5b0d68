package com.elnoren.library.network.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络重试拦截器
 */
public class RetryInterceptor implements Interceptor {

    private int maxRetries;
    private long retryDelayMillis;

    public RetryInterceptor(int maxRetries) {
        this(maxRetries, 0);
    }

    public RetryInterceptor(int maxRetries, long retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retry = -1;
        IOException ioException = null;
        do {
            // No delay before the first call. An interrupt during the wait is printed, the
            // interrupt status is restored and no further retry is made.
            if (retry >= 0 && retryDelayMillis > 0) {
                try {
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            Response next = null;
            try {
                next = chain.proceed(request);
            } catch (IOException e) {
                ioException = e;
                e.printStackTrace();
            }

            if (next != null) {
                if (response != null) {
                    response.close();
                }
                response = next;
            }

            if (response != null && response.isSuccessful()) return response;

            retry += 1;
        } while (retry < maxRetries);

        // response keeps the last non-null value; an earlier one is closed when a later call gives
        // a new one. If a later call throws, the earlier unsuccessful response is returned. The
        // exception is thrown only when no call produced a response.
        if (response == null) {
            throw ioException == null ? new IOException() : ioException;
        }
        return response;
    }
}
