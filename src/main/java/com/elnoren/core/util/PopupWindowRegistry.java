package com.elnoren.core.util;

/**
 * Another name callers use for the DialogManager registry; getInstance() is inherited.
 */
public class PopupWindowRegistry extends DialogManager {
}
