package com.elnoren.mobile.messagecenter;

/**
 * A message-centre category (menu entry) of one unit: id, name and whether reading it needs a login.
 */
public class MessageCategory {
    private int id;
    private String name;
    private int needLogin;
    private String unitId;

    public MessageCategory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
