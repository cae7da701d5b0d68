package com.elnoren.mobile.wifi;

/**
 * Posted on the EventBus while a punch runs (punching true) and when it ends (punching false,
 * with its result).
 */
public class PunchStateEvent {

    private final boolean punching;
    private final boolean success;

    public PunchStateEvent(boolean punching, boolean success) {
        this.punching = punching;
        this.success = success;
    }

    public boolean isPunching() {
        return punching;
    }

    public boolean isSuccess() {
        return success;
    }
}
