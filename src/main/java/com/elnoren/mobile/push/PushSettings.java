package com.elnoren.mobile.push;

import com.elnoren.mobile.main.ui.MainTabActivity;

/**
 * Push switches: whether push is set up at all, and the class name of the activity at the base of
 * the app's task (XgNotificationHelper brings that task forward for a notification).
 */
public class PushSettings {

    public static boolean enabled = true;

    public static String token = MainTabActivity.class.getName();
}
