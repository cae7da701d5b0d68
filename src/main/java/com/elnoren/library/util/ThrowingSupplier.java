/*
 * Value source whose get may throw any Throwable, as RunUtil.getOrElse accepts.
 */
package com.elnoren.library.util;

/**
 * 支持抛异常的一次性获取者
 */

public interface ThrowingSupplier<E> {

    E get() throws Throwable;

}
