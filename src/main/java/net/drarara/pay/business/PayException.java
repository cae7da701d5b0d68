/*
 * Unchecked exception that carries a NCPPayResultStatus so callers can report a coded result. When
 * the message is missing or empty, getMessage falls back to the status's errMsg.
 */
package net.drarara.pay.business;

import android.text.TextUtils;

import net.drarara.pay.common.NCPPayResultStatus;

public class PayException extends RuntimeException {
    private NCPPayResultStatus mNCPPayResultStatus;

    public PayException(NCPPayResultStatus status) {
        mNCPPayResultStatus = status;
    }

    public PayException(NCPPayResultStatus status, String message) {
        super(message);
        this.mNCPPayResultStatus = status;
    }

    public PayException(NCPPayResultStatus status, String message, Throwable e) {
        super(message, e);
        this.mNCPPayResultStatus = status;
    }

    /**
     * Passes an empty message, so getMessage reports the status text while the cause is still
     * kept.
     */
    public PayException(NCPPayResultStatus status, Throwable e) {
        this(status, "", e);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return TextUtils.isEmpty(message) ? mNCPPayResultStatus.errMsg() : message;
    }

    public NCPPayResultStatus getStatus() {
        return mNCPPayResultStatus;
    }
}
