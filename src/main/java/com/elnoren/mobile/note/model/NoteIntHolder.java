/*
 * Holds one int, set at construction and replaceable through setValue.
 */
package com.elnoren.mobile.note.model;

public class NoteIntHolder {
    private int value;
    public NoteIntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
