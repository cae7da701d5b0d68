package com.elnoren.study.contacts;

/**
 * Has no members.
 */
public class ContactsHelper {

}
