package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A mail account known on this device, by its login name.
 */
public class User implements Serializable {

    private String loginName;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
