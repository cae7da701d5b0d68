/*
 * Two window sizes, each paired with the int code returned by getStyle.
 */
package com.elnoren.mobile.rklive;

public enum RkWindowStyle {
    NORMAL(0), LARGE(1);

    private int style;

    RkWindowStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
