package com.elnoren.mobile.live;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Global on/off switch. An AtomicBoolean lets any thread read or write it. It starts false.
 */
public class LiveStateChecker {
    private static AtomicBoolean flag = new AtomicBoolean();

    public static boolean isEnabled() {
        return flag.get();
    }

    public static void setEnabled(boolean enabled) {
        flag.set(enabled);
    }
}
