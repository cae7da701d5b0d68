package com.gartetor.task;

/**
 * Listener of an asynchronous task: called on the main thread before the work starts, for each
 * progress value the task publishes, and with the task's result. Only the result step must be
 * implemented.
 */
public interface TaskCallback {

    default void onPreExecute() {
    }

    void onPostExecute(Object result);

    default void onUpdateProgress(Object progress) {
    }
}
