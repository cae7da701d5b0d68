/*
 * One page of contact persons together with the total count, held in public fields that the
 * constructor sets.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * 分页访问
 */
public class PersonPage {
    public ArrayList<ContactPersonInfo> persons;
    public int total;

    public PersonPage(ArrayList<ContactPersonInfo> persons, int total) {
        this.persons = persons;
        this.total = total;
    }
}
