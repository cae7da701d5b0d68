package com.gartetor.util;

/**
 * Version facts of the running app that requests send along.
 */
public class AppVersion {

    public static String versionName = "1.0";
    public static int versionCode = 1;
    public static String APP_ID = "";
    public static String productId = "0";
    public static String currentFid;

    private AppVersion() {
    }
}
