/*
 * Contract for objects that supply a text label through getLabel.
 */
package com.elnoren.mobile.common;

public interface Labeled {

    String getLabel();

}
