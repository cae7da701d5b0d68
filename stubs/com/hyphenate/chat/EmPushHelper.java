/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

public class EmPushHelper {
    private static String token;

    /** Keeps the vendor push token the IM service would be told of. */
    public static void onReceiveToken(String pushToken) {
        token = pushToken;
    }
}
