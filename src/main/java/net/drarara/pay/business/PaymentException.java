/*
 * Unchecked exception that records a status string equal to its message.
 */
package net.drarara.pay.business;

import net.drarara.pay.common.NCPPayResultStatus;

/**
 *
 * 支付异常
 *
 */
public class PaymentException extends RuntimeException {
    private String mStatus;

    public PaymentException(String status) {
        super(status);
        mStatus = status;
    }

    /**
     * The NCPPayResultStatus argument only selects the overload; mStatus receives the message
     * text.
     */
    public PaymentException(NCPPayResultStatus status, String message) {
        super(message);
        this.mStatus = message;
    }

    public PaymentException(NCPPayResultStatus status, String message, Throwable e) {
        super(message, e);
        this.mStatus = message;
    }

    /**
     * Gives an empty message and an empty status string while keeping the cause.
     */
    public PaymentException(NCPPayResultStatus status, Throwable e) {
        this(status, "", e);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

}
