package com.elnoren.study.contacts.ui;

/**
 * The member picker started to add members to a person group ("personGroup", "falg" 101 and
 * "onlyChoicePerson" in the arguments): the contact picker itself, under the name the note
 * screens start it by.
 */
public class SelectMemberFragment extends ContactSelectFragment {
}
