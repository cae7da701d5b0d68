/*
 * Field-free marker object whose meaning lies entirely in its class.
 */
package com.elnoren.study.contacts.event;

public class EmptyContactEventF {
    public EmptyContactEventF() {
    }
}
