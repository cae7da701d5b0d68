/*
 * Holds one boolean set at construction and read back through isOn.
 */
package com.elnoren.mobile.live.event;

public class ToggleState {

    private boolean on;

    public ToggleState(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }
}
