/* Stand-in for the tencent XG push SDK (not served): no push service is reachable here; calls are kept in memory. */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class XGPushManager {
    private static final List<XGLocalMessage> LOCAL_NOTIFICATIONS = new ArrayList<>();
    private static String account;
    private static String tag;
    private static boolean serviceEnabled;

    public static void setTag(Context context, String tagName) {
        tag = tagName;
    }

    public static void bindAccount(Context context, String accountName) {
        account = accountName;
    }

    /** No push service answers here, so no token comes back to the receiver. */
    public static void registerPush(Context context) {
        serviceEnabled = true;
    }

    public static void unregisterPush(Context context) {
        serviceEnabled = false;
    }

    public static void enableService(Context context, boolean enable) {
        serviceEnabled = enable;
    }

    public static synchronized long addLocalNotification(Context context, XGLocalMessage message) {
        LOCAL_NOTIFICATIONS.add(message);
        return LOCAL_NOTIFICATIONS.size();
    }
}
