/*
 * Plain serializable holder for a username and password, tied to one library by its uuid and main
 * url. Every field starts as null and is reached only through its getter and setter.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

/**
 * The login the user keeps for one OPDS library.
 */
public class OpdsLoginInfo implements Serializable {

    private String uuid;
    private String username;
    private String password;
    private String mainUrl;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
}
