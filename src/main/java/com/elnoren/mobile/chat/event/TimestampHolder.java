/*
 * Wraps one long timestamp, set once in the constructor and returned unchanged.
 */
package com.elnoren.mobile.chat.event;

public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
