package com.elnoren.mobile.main.Model;

/**
 * One privacy item of a user's rights answer (ApiUrls.getUserRights): the item's code (32 is who
 * may see the visit records) and its status (1 means allowed).
 */
public class PersonalPrivacy {

    private int code;
    private int status;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
