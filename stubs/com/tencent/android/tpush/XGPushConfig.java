/* Stand-in for the tencent XG push SDK (not served): no push service is reachable here; calls are kept in memory. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static String miPushAppId;
    static String miPushAppKey;
    static boolean otherPush;

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }
}
