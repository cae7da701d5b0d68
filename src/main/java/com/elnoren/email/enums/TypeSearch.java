package com.elnoren.email.enums;

/**
 * What a mail search looks in: the subject, the sender, the recipients or all of them.
 */
public enum TypeSearch {
    ALL(0),
    SUBJECT(1),
    SENDER(2),
    RECIPIENT(3);

    private final int type;

    TypeSearch(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
