/*
 * Nine button identifiers; values() and ordinal() follow their declaration order.
 */
package com.elnoren.mobile.chat;

public enum PopupItemButton {
    BUTTON_SAVE_TO_CLOUD,
    BUTTON_FORWARD,
    BUTTON_COPY,
    BUTTON_DELETE,
    BUTTON_WITHDRAW,
    BUTTON_TODO,
    BUTTON_TO_TEXT,
    BUTTON_MULTI_SELECT,
    BUTTON_EDIT,
}
