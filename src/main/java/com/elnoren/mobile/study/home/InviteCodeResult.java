/*
 * Plain bean for an invite-code reply, with a getter and setter per field. It holds an int result
 * status, a message, an error code with its text, and the unit data as InviteCodeResultData.
 */
package com.elnoren.mobile.study.home;

/**
 * The answer to an invite-code request: its result status, message or error, and the unit
 * data (see InviteCodeResultParser).
 */
public class InviteCodeResult {

    /**
     * Numeric fields start at 0, so a reply that never sets them reads as 0.
     */
    private int result;
    private String msg;
    private int errorCode;
    private String errorMsg;
    private InviteCodeResultData data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public InviteCodeResultData getData() {
        return data;
    }

    public void setData(InviteCodeResultData data) {
        this.data = data;
    }
}
