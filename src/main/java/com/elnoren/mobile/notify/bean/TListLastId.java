/*
 * Extends TContactList with one String field, lastValue, which is stored and returned as given.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.bean.TContactList;

public class TListLastId<T> extends TContactList<T> {

    private String lastValue;

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
