package com.elnoren.core.util;

/**
 * Another name callers use for CoreStringUtils; its checks are inherited.
 */
public class StringUtil extends CoreStringUtils {
}
