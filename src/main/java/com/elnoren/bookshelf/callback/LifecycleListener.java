package com.elnoren.bookshelf.callback;

/**
 * Hears the bookshelf screen pause and resume.
 */
public interface LifecycleListener {
    void onPause();

    void onResume();
}
