/*
 * Wraps one string label, set once in the constructor and never changed.
 */
package com.elnoren.mobile.chat.event;

public class LabelHolder {
    private String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
