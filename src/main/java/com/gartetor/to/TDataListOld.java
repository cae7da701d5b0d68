/*
 * The older list reply, whose result is a boolean success flag rather than TData's int code, so it
 * stands alone instead of extending TData.
 */
package com.gartetor.to;

import java.util.List;

/**
 * The older list envelope: {"result":true,"msg":"...","data":[...]}.
 */
public class TDataListOld<T> {
    /**
     * When the reply lacks the field, result stays false, so a missing flag reads as failure.
     */
    private boolean result;
    private String msg;
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
