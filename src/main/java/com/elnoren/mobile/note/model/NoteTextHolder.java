/*
 * Holds one String that stays null until setText is called.
 */
package com.elnoren.mobile.note.model;

public class NoteTextHolder {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
