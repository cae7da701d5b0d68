package com.elnoren.study.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the grouped (by initial letter) person lists.
 */
public class ContactsUtil {

    /** All persons of the groups in group order, in a new list the caller may change. */
    public static List<ContactPersonInfo> getAllPersons(List<ContactPersonGroup> groups) {
        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        if (groups == null) {
            return persons;
        }
        for (ContactPersonGroup group : groups) {
            if (group != null && group.getPersonList() != null) {
                persons.addAll(group.getPersonList());
            }
        }
        return persons;
    }
}
