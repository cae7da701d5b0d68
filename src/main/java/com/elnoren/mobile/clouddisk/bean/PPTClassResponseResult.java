package com.elnoren.mobile.clouddisk.bean;

/**
 * Answer of "begin PPT class" (the PPT sent to the classroom screen): {"result": true, "msg": "..."}.
 */
public class PPTClassResponseResult {

    private boolean result;

    private String msg;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
