package com.elnoren.mobile.webapp;

/**
 * Told when a web-app viewer closes.
 */
public interface OnWebAppCloseListener {
    void onClose();
}
