package com.gartetor.loader;

/**
 * What a loader hands back: status 1 on success (0 otherwise), a message for the user, the raw
 * response text and the parsed data. Parsers fill it in place on the loader thread.
 */
public class Result<T> {
    private int status;
    private String message;
    private String rawData;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
