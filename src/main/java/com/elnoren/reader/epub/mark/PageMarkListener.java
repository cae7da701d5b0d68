package com.elnoren.reader.epub.mark;

/**
 * Callback pair notified when mark UI is shown or hidden.
 */
public interface PageMarkListener {
    void onShow();

    void onHide();
}
