/*
 * Groups three lists for a notice's people, ContactPersonInfo users plus two NoticePersonnelInfo
 * lists, datas and tocc, in a Serializable holder. Each setter keeps the caller's list by
 * reference and each getter returns it unchanged, so null or shared lists pass straight through.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeDetailsPersonnel implements Serializable {

    private ArrayList<ContactPersonInfo> users;
    private ArrayList<NoticePersonnelInfo> datas;
    private ArrayList<NoticePersonnelInfo> tocc;

    public ArrayList<ContactPersonInfo> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<ContactPersonInfo> users) {
        this.users = users;
    }

    public ArrayList<NoticePersonnelInfo> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<NoticePersonnelInfo> datas) {
        this.datas = datas;
    }

    public ArrayList<NoticePersonnelInfo> getTocc() {
        return tocc;
    }

    public void setTocc(ArrayList<NoticePersonnelInfo> tocc) {
        this.tocc = tocc;
    }
}
