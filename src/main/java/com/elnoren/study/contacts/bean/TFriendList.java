/*
 * A TList of contact persons that also carries a cared-friends count as a plain settable field.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TList;

import java.io.Serializable;

public class TFriendList  extends TList<ContactPersonInfo> implements Serializable {

    private int careFriendsCount;

    public int getCareFriendsCount() {
        return careFriendsCount;
    }

    public void setCareFriendsCount(int careFriendsCount) {
        this.careFriendsCount = careFriendsCount;
    }

}
