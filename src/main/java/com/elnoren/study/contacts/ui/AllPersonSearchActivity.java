package com.elnoren.study.contacts.ui;

/**
 * Searches all persons of the address book (departments and friends): the contact search page
 * with a keyword input.
 */
public class AllPersonSearchActivity extends ContactPersonSearchActivity {
}
