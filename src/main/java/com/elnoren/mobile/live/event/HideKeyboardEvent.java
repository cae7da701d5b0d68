package com.elnoren.mobile.live.event;

/**
 * Asks the live chat input to hide the soft keyboard.
 */
public class HideKeyboardEvent {
}
