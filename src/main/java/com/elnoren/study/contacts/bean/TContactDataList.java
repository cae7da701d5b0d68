package com.elnoren.study.contacts.bean;

import com.gartetor.to.TData;

/**
 * Envelope of a contacts list reply: {"result":1,"data":{"list":[...],"allCount":..,"isadmin":..}}.
 */
public class TContactDataList<T> extends TData<TContactList<T>> {
}
