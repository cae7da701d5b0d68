/*
 * Declares only a private message field, with no accessors or other members.
 */
package com.landicorp.android.band.bean;

public class LDSMSRemind {

    private String message;
}
