/*
 * Wraps one string text, set once in the constructor and never changed.
 */
package com.elnoren.mobile.chat.event;

public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
