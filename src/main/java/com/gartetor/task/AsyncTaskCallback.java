package com.gartetor.task;

/**
 * The name some callers use for TaskCallbackAdapter: a TaskCallback with empty steps.
 */
public abstract class AsyncTaskCallback extends TaskCallbackAdapter {
}
