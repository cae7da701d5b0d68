/*
 * Pairs a display label with an on/off flag. The one-argument constructor leaves the flag off, and
 * neither value can change after construction.
 */
package com.elnoren.mobile.rklive.model;

public class LabelFlag {
    private String label;
    private boolean enabled;

    public LabelFlag(String title) {
        label = title;
        enabled = false;
    }

    public LabelFlag(String title, boolean enabled) {
        label = title;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
