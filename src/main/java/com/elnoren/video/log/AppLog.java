package com.elnoren.video.log;

/**
 * The name some callers use for com.elnoren.video.util.AppLog; its static methods are inherited.
 */
public class AppLog extends com.elnoren.video.util.AppLog {
    private AppLog() {
    }
}
