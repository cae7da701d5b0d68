package com.elnoren.study.contacts.bean;

import java.util.List;

/**
 * One page of a contacts list response: the "list" array of the reply's data.
 */
public class TContactList<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
