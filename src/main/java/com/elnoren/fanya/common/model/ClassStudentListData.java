/*
 * Generic list data that also carries lastClazzPersonId, a string this class only stores and
 * returns, with no logic of its own.
 */
package com.elnoren.fanya.common.model;

import com.gartetor.loader.ListData;

import java.io.Serializable;

/**
 * 班级用户列表数据
 */
public class ClassStudentListData<T> extends ListData<T> implements Serializable {

    private String lastClazzPersonId;

    public String getLastClazzPersonId() {
        return lastClazzPersonId;
    }

    public void setLastClazzPersonId(String lastClazzPersonId) {
        this.lastClazzPersonId = lastClazzPersonId;
    }

    public ClassStudentListData() {
        super();
    }
}
