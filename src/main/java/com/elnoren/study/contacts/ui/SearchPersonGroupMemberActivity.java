package com.elnoren.study.contacts.ui;

/**
 * Searches the members of the user's person groups: the contact search page with a keyword
 * input, given the group list's arguments.
 */
public class SearchPersonGroupMemberActivity extends ContactPersonSearchActivity {
}
