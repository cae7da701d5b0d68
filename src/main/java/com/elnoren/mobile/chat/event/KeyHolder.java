/*
 * Wraps one string key, set once in the constructor and never changed.
 */
package com.elnoren.mobile.chat.event;

public class KeyHolder {
    private String key;

    public KeyHolder(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
