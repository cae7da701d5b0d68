/*
 * HTTP request methods; only POST, PUT, PATCH and DELETE carry a request body.
 */
package com.selnevio.core.xutils.http;

/**
 * HTTP request methods.
 */
public enum HttpMethod {
    GET, POST, PUT, PATCH, HEAD, DELETE, OPTIONS;

    public boolean permitsBody() {
        return this == POST || this == PUT || this == PATCH || this == DELETE;
    }
}
