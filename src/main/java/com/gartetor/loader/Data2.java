package com.gartetor.loader;

/**
 * The class-member page reply: its outcome ({"result":1,"msg":..,"errorMsg":..}) and the page in
 * "data".
 */
public class Data2 {
    private int result;
    private String msg;
    private String errorMsg;
    private ListData<Object> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ListData<Object> getData() {
        return data;
    }
}
