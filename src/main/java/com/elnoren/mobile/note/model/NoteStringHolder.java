/*
 * Holds one String that stays null until setName is called.
 */
package com.elnoren.mobile.note.model;

public class NoteStringHolder {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
