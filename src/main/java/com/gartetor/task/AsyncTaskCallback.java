package com.gartetor.task;

/**
 * The name some callers use for TaskCallback2: a TaskCallback with empty steps.
 */
public abstract class AsyncTaskCallback extends TaskCallback2 {
}
