package com.gartetor.task;

/**
 * Listener of an asynchronous task: called on the main thread before the work starts, for each
 * progress value the task publishes, and with the task's result.
 */
public interface TaskCallback {

    void onPreExecute();

    void onPostExecute(Object result);

    void onUpdateProgress(Object progress);
}
