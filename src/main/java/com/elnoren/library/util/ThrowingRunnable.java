/*
 * Task with no result whose run may throw any Throwable, as RunUtil.runSafely accepts.
 */
package com.elnoren.library.util;

/**
 * 支持出现异常的一次性任务
 */

public interface ThrowingRunnable {

    void run() throws Throwable;
}
