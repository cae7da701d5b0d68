/*
 * Holds one CharSequence fixed at construction and returned as the same reference.
 */
package com.elnoren.mobile.live.event;

public class TextValue {
    private CharSequence text;

    public TextValue(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
