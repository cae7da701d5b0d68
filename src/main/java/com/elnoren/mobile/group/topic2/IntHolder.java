/*
 * Wraps one public mutable int, so holders of the same object see each other's changes.
 */
package com.elnoren.mobile.group.topic2;

public class IntHolder {
    public int value;
    public IntHolder(int value){
        this.value=value;
    }
}
