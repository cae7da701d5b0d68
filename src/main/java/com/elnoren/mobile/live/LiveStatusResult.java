package com.elnoren.mobile.live;

import java.util.List;

/**
 * The server's answer to a live status query: "message" is "success" when the query worked and
 * "data" lists one status per live asked for.
 */
public class LiveStatusResult {
    private String message;
    private List<LiveStatus> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LiveStatus> getData() {
        return data;
    }

    public void setData(List<LiveStatus> data) {
        this.data = data;
    }
}
