/*
 * Wraps one string name, set once in the constructor and never changed.
 */
package com.elnoren.mobile.chat.event;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
