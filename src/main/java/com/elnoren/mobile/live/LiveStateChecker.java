package com.elnoren.mobile.live;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Global on/off switch. An AtomicBoolean lets any thread read or write it. It starts false.
 * The flag is the voice-live streaming switch; liveActive and liveState are set by the streamer
 * float window. isLive() is true while either runs.
 */
public class LiveStateChecker {
    private static AtomicBoolean flag = new AtomicBoolean();
    private static volatile boolean liveActive;
    private static volatile int liveState = -1;

    public static boolean isLive() {
        return flag.get() || liveActive;
    }

    public static void setStreaming(boolean streaming) {
        flag.set(streaming);
    }

    public static void setLiveActive(boolean active) {
        liveActive = active;
    }

    public static int getLiveState() {
        return liveState;
    }

    public static void setLiveState(int state) {
        liveState = state;
    }

    public static void clearState() {
        liveState = -1;
    }

    public static boolean isEnabled() {
        return flag.get();
    }

    public static void setEnabled(boolean enabled) {
        flag.set(enabled);
    }
}
