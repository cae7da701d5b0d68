package com.elnoren.document;

/**
 * The latest app version the update check found, and how the server wants it offered.
 */
public class Global {

    public static String verName = "";
    public static String updateInfo = "";
    public static String downloadUrl;
    /** The update must be installed before the app can be used. */
    public static boolean isForcedUpdate;
    /** The server asks the user to switch to another app, shown at switchApkUrl. */
    public static boolean isSwitchApk;
    public static String switchApkUrl;
    /** 1 when the switch page cannot be left. */
    public static int isForcedSwitch;
}
