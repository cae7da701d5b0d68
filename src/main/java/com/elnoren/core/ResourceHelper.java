package com.elnoren.core;

/**
 * Another name callers use for ResourceUtil; its static lookups are inherited.
 */
public class ResourceHelper extends ResourceUtil {
}
