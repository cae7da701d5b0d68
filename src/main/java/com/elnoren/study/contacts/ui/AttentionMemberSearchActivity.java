package com.elnoren.study.contacts.ui;

/**
 * Searches the people the user follows: the contact search page with a keyword input, given the
 * follow list's arguments.
 */
public class AttentionMemberSearchActivity extends ContactPersonSearchActivity {
}
