/*
 * Runs caller code that may throw, printing any Throwable, errors included, instead of letting it
 * escape. A null runnable or supplier is ignored.
 */
package com.elnoren.library.util;

/**
 * 运行帮助类
 */

public class RunUtil {

    private RunUtil() {
    }

    /**
     * 安全运行一段 有可能出现异常的代码段
     */
    public static void runSafely(ThrowingRunnable runnable) {
        try {
            if (runnable != null) runnable.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 尝试方法获取结果，若抛出异常，则返回默认值
     *
     * @param supplier 函数式接口
     * @param <T>      结果类型
     * @return T
     */
    public static <T> T getOrElse(T defValue, ThrowingSupplier<T> supplier) {
        if (supplier != null)
            try {
                // A supplier that returns null yields null, not defValue; defValue is used only
                // when the supplier is null or throws.
                return supplier.get();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        return defValue;
    }
}
