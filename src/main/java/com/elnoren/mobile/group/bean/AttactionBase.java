package com.elnoren.mobile.group.bean;

import java.util.List;

/**
 * The attention lookup's answer: result 1 with the follow relations in data, or an error
 * message.
 */
public class AttactionBase {
    private int result;
    private String errorMsg;
    private List<AttactionItem> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<AttactionItem> getData() {
        return data;
    }

    public void setData(List<AttactionItem> data) {
        this.data = data;
    }
}
