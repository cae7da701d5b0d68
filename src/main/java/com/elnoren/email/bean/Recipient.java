/*
 * Plain bean for one recent recipient. Both pinyin strings are stored as given and are never
 * derived from name here, so they stay as set even if name changes.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A recent mail recipient: address, name and the name's pinyin for search.
 */
public class Recipient implements Serializable {

    private String email;
    private String name;
    private String fullpinyin;
    private String simplepinyin;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }
}
