package com.elnoren.mobile.common;

import java.util.concurrent.Executor;

/**
 * Executors for the list screens' load and update tasks; each call gives a new pool.
 */
public class TaskExecutors {

    public static Executor newExecutor() {
        return ExecutorFactory.newExecutor();
    }
}
