package com.elnoren.mobile.fanya;

/**
 * One class of a course as a web page lists it ("clazzList" items: clazzID, clazzBBSid, clazzName, clazzWebUrl).
 */
public class ClazzInfo {

    private String clazzID;
    private String clazzBBSid;
    private String clazzName;
    private String clazzWebUrl;

    public String getClazzID() {
        return clazzID;
    }

    public void setClazzID(String clazzID) {
        this.clazzID = clazzID;
    }

    public String getClazzBBSid() {
        return clazzBBSid;
    }

    public void setClazzBBSid(String clazzBBSid) {
        this.clazzBBSid = clazzBBSid;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getClazzWebUrl() {
        return clazzWebUrl;
    }

    public void setClazzWebUrl(String clazzWebUrl) {
        this.clazzWebUrl = clazzWebUrl;
    }
}
