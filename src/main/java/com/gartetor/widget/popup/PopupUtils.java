package com.gartetor.widget.popup;

/**
 * Another name of {@link PopupWindowHelper}: callers use its static showBelow.
 */
public class PopupUtils extends PopupWindowHelper {
}
