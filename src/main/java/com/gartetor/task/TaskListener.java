package com.gartetor.task;

/**
 * Listener of an asynchronous task; the same steps as TaskCallback.
 */
public interface TaskListener extends TaskCallback {
}
