/*
 * Declares a callback with a single method, onDone, that takes no arguments.
 */
package com.elnoren.mobile.note.views.callback;

public interface ScrollBarShowListener {
    public void onDone();
}
