package com.elnoren.library.util;

/**
 * The library's name for the dp/px helper; the conversions live in com.elnoren.core.util.DensityUtil.
 */
public class DensityUtil extends com.elnoren.core.util.DensityUtil {
}
