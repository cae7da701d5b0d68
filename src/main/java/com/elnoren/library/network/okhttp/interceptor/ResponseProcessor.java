/*
 * Hook that takes a response and returns one to use in its place, never null.
 */
package com.elnoren.library.network.okhttp.interceptor;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Response;

/**
 * Response自动额外处理
 */

public interface ResponseProcessor {

    @NonNull
    Response processResponse(Response response) throws IOException;
}
