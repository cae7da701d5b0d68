/*
 * A static flag gates every debug call; the one-argument forms, debug and debugNoTag, both use the
 * default tag.
 */
package net.drarara.pay.util;

import android.util.Log;

/**
 * The pay SDK's debug log; silent unless PaySdk.setLogEnabled(true).
 */
public class PayLogger {

    private static final String DEFAULT_TAG = "xq_drarara_pay";

    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debugNoTag(String msg) {
        debug(DEFAULT_TAG, msg);
    }
}
