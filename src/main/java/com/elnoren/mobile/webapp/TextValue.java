/*
 * Mutable holder wrapping a single String in a public field.
 */
package com.elnoren.mobile.webapp;

public class TextValue {
    public String value;

    public TextValue(String value) {
        this.value = value;
    }
}
