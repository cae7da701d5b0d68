package com.elnoren.core.util;

/**
 * Another name callers use for DensityUtil; its conversions are inherited.
 */
public class DisplayUtil extends DensityUtil {
}
