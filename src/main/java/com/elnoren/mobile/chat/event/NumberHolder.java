/*
 * Wraps one int number, set once in the constructor and never changed.
 */
package com.elnoren.mobile.chat.event;

public class NumberHolder {
    private int number;

    public NumberHolder(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
