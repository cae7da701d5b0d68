package com.calvodor.sdkbase;

import java.util.HashMap;

/**
 * One HTTP request to the SDK's API host: url is the path under host, params the form fields. The chat module
 * stores pending requests (type, url, method, request type, requester id, params) and rebuilds them from its table.
 */
public class Request {

    public enum Method {
        GET, POST
    }

    /** NORMAL: form fields in, JSON out. */
    public enum RequestType {
        NORMAL
    }

    public final int type;
    public final String host;
    public final String url;
    public Method method = Method.POST;
    public RequestType requestType = RequestType.NORMAL;
    public String requesterId;
    public HashMap<String, String> params;
    public HttpCallback mHttpCallback;

    private volatile boolean cancelled;

    public Request(int type, String host, String url) {
        this.type = type;
        this.host = host;
        this.url = url;
    }

    /** A cancelled request is not sent, and a late answer to it is not handed to its callback. */
    public void cancelRequest() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
