package com.elnoren.mobile.common;

import java.util.concurrent.Executor;

/**
 * One executor shared by every caller for the life of the process.
 */
public class ExecutorProvider {

    private static final Executor EXECUTOR = ExecutorFactory.newExecutor();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
