/*
 * Mirrors one ServerTable row, one field per entry of DbContract.SERVER_COLUMNS and in that order.
 * It checks nothing, so a zero port or a null server name stays as set.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * The mail server settings of an account, a row of ServerTable.
 */
public class ServerInfo implements Serializable {

    private String loginName;
    /**
     * Held as plain text in the object and, since the class is Serializable, written along with it
     * whenever it is serialized.
     */
    private String password;
    /**
     * connectionType, authType and protocol are int codes whose meaning is defined outside this
     * class.
     */
    private int connectionType;
    private String serverName;
    private int port;
    private int authType;
    private String authToken;
    private int protocol;
    /**
     * Account uid, the last column of SERVER_COLUMNS.
     */
    private int uid;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
