/*
 * Mutable bean with a no-arg constructor and getter/setter pairs, so a JSON library can build and
 * read it.
 */
package net.drarara.pay.common;

/**
 * The result the SDK hands back to its caller as JSON under PaySdk.resultKey:
 * {"errCode":..,"errMsg":..,"errStr":..,"paymentInfo":..}.
 */
public class PayResult {

    private int errCode;
    private String errMsg;
    private String errStr;
    private String paymentInfo;

    public PayResult() {
    }

    /**
     * Argument order is code, message, short name, info, unlike NCPPayResultStatus whose
     * constructor takes the short name before the message; pass status.errMsg() second and
     * status.errStr() third.
     */
    public PayResult(int errCode, String errMsg, String errStr, String paymentInfo) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.errStr = errStr;
        this.paymentInfo = paymentInfo;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrStr() {
        return errStr;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
