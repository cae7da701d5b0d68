package com.elnoren.email.enums;

/**
 * The read and replied flags of a mail, stored together in MailTable.isRead. Bit 0 is "read",
 * bit 1 "replied".
 */
public enum ReadReplyStatus {
    NO_READ_NO_REPLY(0),
    READ_NO_REPLY(1),
    NO_READ_REPLY(2),
    READ_REPLY(3);

    private final int status;

    ReadReplyStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
