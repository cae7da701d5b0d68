package com.elnoren.mobile.live;

/**
 * The size of the live player's window: the normal (small, floating) window or the large one.
 */
public enum WindowStyle {
    NORMAL,
    LARGE
}
