package com.elnoren.study.contacts.select;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the persons chosen in a member picker while the picking screens hand over to each other.
 */
public class SelectedPersonHolder {

    private static List<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();

    public static void setSelectedPersons(List<ContactPersonInfo> persons) {
        selectedPersons = persons != null ? persons : new ArrayList<ContactPersonInfo>();
    }

    public static List<ContactPersonInfo> getSelectedPersons() {
        return selectedPersons;
    }
}
