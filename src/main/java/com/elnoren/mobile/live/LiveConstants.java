/*
 * Holds the live module's version string and its log tag.
 */
package com.elnoren.mobile.live;

public class LiveConstants {
    // 直播模块的版本号
    public static final String VERSION = "2.6.1";
    public static final String TAG = "live_tag";
}
