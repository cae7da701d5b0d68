/*
 * Wraps one int count, set once in the constructor.
 */
package com.elnoren.mobile.chat.event;

public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public CountHolder(int count) {
        this.count = count;
    }
}
