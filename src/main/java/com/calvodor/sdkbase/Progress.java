package com.calvodor.sdkbase;

/**
 * Progress of a request's upload or download, handed to {@link HttpCallback#onThreadProgress(Progress)}.
 */
public class Progress {
    /** the request's type */
    public int type;
    /** the requester's id */
    public String requesterId;
    /** bytes done */
    public long value;
    /** bytes in all */
    public long total;

    public Progress(int type, String requesterId, long value, long total) {
        this.type = type;
        this.requesterId = requesterId;
        this.value = value;
        this.total = total;
    }
}
