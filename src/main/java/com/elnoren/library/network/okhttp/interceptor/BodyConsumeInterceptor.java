/*
 * Lets subclasses read a successful response body without using it up: the whole body is buffered,
 * consumeBody gets a clone of that buffer, and the response goes on with its body intact.
 */
package com.elnoren.library.network.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Response;

/**
 * ResponseBody消费
 */
public abstract class BodyConsumeInterceptor implements ResponseProcessor {

    @Override
    public Response processResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            okio.BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE);
            consumeBody(source.buffer().clone());
        }
        return response;
    }

    public abstract void consumeBody(okio.BufferedSource source);
}
