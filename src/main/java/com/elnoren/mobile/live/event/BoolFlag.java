/*
 * Carries one boolean, fixed at construction and read through isEnabled.
 */
package com.elnoren.mobile.live.event;

public class BoolFlag {
    private boolean enabled;

    public BoolFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
