/*
 * Wraps one string that is fixed at construction and exposed only through a getter.
 */
package com.elnoren.mobile.main.data;

public class ValueHolder{
    private String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
