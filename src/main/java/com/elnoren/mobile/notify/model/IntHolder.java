/*
 * A mutable box for one int; every holder of the same instance sees changes made through setValue.
 */
package com.elnoren.mobile.notify.model;

public class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
