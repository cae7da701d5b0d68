package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * The binding of a mail account (uid, loginName) to a study user (studyUid), one row of
 * AccountBindTable. isDelete and isCurrent are 0/1 flags; the current binding is the one
 * opened by default.
 */
public class AccountBind implements Serializable {

    private String studyUid;
    private long uid;
    private String loginName;
    private int delete;
    private int current;

    public String getStudyUid() {
        return studyUid;
    }

    public void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
