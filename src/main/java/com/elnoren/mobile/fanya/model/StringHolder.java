/*
 * Wraps one mutable public String so it can be passed around and changed in place.
 */
package com.elnoren.mobile.fanya.model;

public class StringHolder {
    public String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
