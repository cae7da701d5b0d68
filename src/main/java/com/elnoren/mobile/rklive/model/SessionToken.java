/*
 * Wraps a single token string, set once at construction and only read afterwards.
 */
package com.elnoren.mobile.rklive.model;

public class SessionToken {
    private String token;

    public SessionToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
