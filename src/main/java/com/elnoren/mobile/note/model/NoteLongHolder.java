/*
 * Holds one long named timestamp, fixed at construction with no setter.
 */
package com.elnoren.mobile.note.model;

public class NoteLongHolder {
    private long timestamp;

    public NoteLongHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
