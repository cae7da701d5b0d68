/*
 * Holds one mutable pair of strings, a name and a value; both stay null until their setters run.
 */
package com.elnoren.mobile.chat;

/**
 * 名称与内容信息记录
 */
public class ChatInfoHolder {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
