package com.elnoren.mobile.clouddisk.bean;

/**
 * Answer of the screen-cast status query: {"result": true, "msg": "...", "data": state}, where
 * data is the cast state as a number.
 */
public class ScreenCastStatusResponseResult {

    private boolean result;

    private String msg;

    private int data;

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

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
