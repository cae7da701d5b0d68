package com.elnoren.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone call state.
 */
public class CallUtils {

    /** True while a call rings or is going on. */
    public static boolean isInCall(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
