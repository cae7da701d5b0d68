package com.landicorp.android.band.openmobileapi.service;

/**
 * Carries the failure of a terminal operation back to its caller, which decides what to throw.
 */
public class SmartcardError {

    private Exception mException;

    public void set(Exception e) {
        mException = e;
    }

    public void clear() {
        mException = null;
    }

    /** The failure set by the last operation, or null when it succeeded. */
    public Exception get() {
        return mException;
    }
}
