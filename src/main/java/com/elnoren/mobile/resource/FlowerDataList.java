package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.flower.SubFlowerData;

import java.util.List;

/**
 * What SubFlowerLoader returns: the server's result (1 success), the flowers of the requested
 * resources, or the error message.
 */
public class FlowerDataList {

    private int result;
    private String errorMsg;
    private List<SubFlowerData> data;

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

    public List<SubFlowerData> getData() {
        return data;
    }

    public void setData(List<SubFlowerData> data) {
        this.data = data;
    }
}
