/*
 * Wraps a single string key, set once at construction and only read afterwards.
 */
package com.elnoren.mobile.rklive.model;

public class ResourceKey {
    private String key;

    public ResourceKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
