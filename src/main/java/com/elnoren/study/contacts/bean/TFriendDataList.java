package com.elnoren.study.contacts.bean;

import com.gartetor.to.TData;

/**
 * Envelope of the friend list reply: {"result":1,"data":{"list":[...],"careFriendsCount":..}}.
 * T is the item class the parser is given (ContactPersonInfo); the page itself is a TFriendList.
 */
public class TFriendDataList<T> extends TData<TFriendList> {
}
