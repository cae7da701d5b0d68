/*
 * Serializable bean holding one set of login settings: an int id, a login address, a binding
 * address, and prompt texts for the title, user name and password. AccountInfo stores one of
 * these, and every accessor just reads or writes its own field.
 */
package com.elnoren.mobile.user;

import java.io.Serializable;

public class CxOpac implements Serializable {
    /**
     * This is a primitive int, so an id that was never set reads as 0, while the String fields
     * below read as null.
     */
    private int loginId;
    private String tiptitle;//提示标题
    private String loginUrl;//登录地址
    private String boundUrl;//绑定地址
    private String tippwd;//提示密码
    private String tipuname;//提示用户名

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public void setTiptitle(String tiptitle) {
        this.tiptitle = tiptitle;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getTippwd() {
        return tippwd;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }

    public String getTipuname() {
        return tipuname;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }
}
