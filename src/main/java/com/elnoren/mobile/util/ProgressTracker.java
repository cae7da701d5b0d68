package com.elnoren.mobile.util;

/**
 * Name under which upload tasks take a {@link com.elnoren.mobile.util.ProgressListener}.
 */
public final class ProgressTracker {

    private ProgressTracker() {
    }

    public interface ProgressListener extends com.elnoren.mobile.util.ProgressListener {
    }
}
