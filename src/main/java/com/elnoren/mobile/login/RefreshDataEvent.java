package com.elnoren.mobile.login;

/**
 * Posted on the EventBus when a page reports the user's real-name certification status, so that
 * profile pages reload: the status read from the request and the request's JSON as sent.
 */
public class RefreshDataEvent {

    private final int status;
    private final String request;

    public RefreshDataEvent(int status, String request) {
        this.status = status;
        this.request = request;
    }

    public int getStatus() {
        return status;
    }

    public String getRequest() {
        return request;
    }
}
