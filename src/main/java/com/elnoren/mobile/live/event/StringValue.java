/*
 * Holds one String fixed at construction and returned as is.
 */
package com.elnoren.mobile.live.event;

public class StringValue {
    private String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
