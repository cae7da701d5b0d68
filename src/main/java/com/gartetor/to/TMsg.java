package com.gartetor.to;

/**
 * Envelope whose payload is carried in "msg": {"result":1,"msg":{...},"errorMsg":"..."}.
 */
public class TMsg<T> {
    private int result;
    private T msg;
    private String errorMsg;
    private String mcode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The digest of the payload the server sent, for telling whether it changed since last time.
     */
    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }
}
