package com.elnoren.email.enums;

/**
 * Flags of an account binding: CURRENT marks the binding opened by default (isCurrent = 1).
 */
public enum Account {
    CURRENT(1);

    private final int defaultValue;

    Account(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
