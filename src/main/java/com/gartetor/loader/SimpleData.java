/*
 * Outcome-only reply read from the server's status JSON; fields left out of the reply stay 0 or
 * null.
 */
package com.gartetor.loader;

/**
 * A reply that only reports its outcome: {"result":1,"msg":"...","errorMsg":"..."}.
 */
public class SimpleData {
    /**
     * 1 means success, as in DataParser's rule; any other value is a failure.
     */
    private int result;
    private String msg;
    private String errorMsg;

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

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
