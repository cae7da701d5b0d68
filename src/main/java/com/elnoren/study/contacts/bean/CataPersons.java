/*
 * Groups contact persons into three lists, any of which may be null, offers them merged into one
 * list, and stamps each person with a cata value for its list; both the merge and the stamping
 * skip null lists.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问答用户
 */
public class CataPersons implements Serializable{

    //内部用户
    private List<ContactPersonInfo> innerUsers;

    //同事用户
    private List<ContactPersonInfo> ownerUsers;

    //其他用户
    private List<ContactPersonInfo> otherUsers;

    public List<ContactPersonInfo> getInnerUsers() {
        return innerUsers;
    }

    public void setInnerUsers(List<ContactPersonInfo> innerUsers) {
        this.innerUsers = innerUsers;
    }

    public List<ContactPersonInfo> getOwnerUsers() {
        return ownerUsers;
    }

    public void setOwnerUsers(List<ContactPersonInfo> ownerUsers) {
        this.ownerUsers = ownerUsers;
    }

    public List<ContactPersonInfo> getOtherUsers() {
        return otherUsers;
    }

    public void setOtherUsers(List<ContactPersonInfo> otherUsers) {
        this.otherUsers = otherUsers;
    }

    /**
     * Builds a new list on each call, in the order inner, owner, other. A null list adds nothing,
     * so three null lists give an empty list, and a person held in two lists appears twice.
     */
    public List<ContactPersonInfo> getAllUserList(){
        ArrayList<ContactPersonInfo> all = new ArrayList<>();
        if(innerUsers != null)
            all.addAll(innerUsers);
        if(ownerUsers != null)
            all.addAll(ownerUsers);
        if(otherUsers != null)
            all.addAll(otherUsers);
        return all;
    }

    /**
     * Writes 1, 2 or 4 into each person's cata by list, changing the shared ContactPersonInfo
     * objects in place; a person in more than one list keeps the value of the last list visited.
     */
    public void updateCata(){
        if(innerUsers != null){
            for(ContactPersonInfo person : innerUsers){
                person.setCata(1);
            }
        }
        if(ownerUsers != null){
            for(ContactPersonInfo person : ownerUsers){
                person.setCata(2);
            }
        }
        if(otherUsers != null){
            for(ContactPersonInfo person : otherUsers){
                person.setCata(4);
            }
        }
    }
}
