package com.elnoren.mobile.pay.event;

/**
 * Posted on the EventBus by the WeChat pay callback: whether WeChat reported the pay as done.
 */
public class PayResultEvent {

    private final boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
