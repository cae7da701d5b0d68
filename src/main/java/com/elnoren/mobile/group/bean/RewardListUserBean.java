/*
 * Holds one rewarder's fields as plain values: every getter returns exactly what its setter
 * stored, with no checks or conversion.
 */
package com.elnoren.mobile.group.bean;

/**
 * One user who rewarded a topic or note.
 */
public class RewardListUserBean {
    /**
     * The uid here is an int while puid and fid are strings, and AttactionItem stores its uid as a
     * String, so compare ids across beans by type.
     */
    private int uid;
    private String puid;
    private String fid;
    private String name;
    private String photo;
    private String schoolName;
    private int sex;
    /**
     * The fee is kept as text, so any sum or comparison must parse it first.
     */
    private String fee;

    public RewardListUserBean() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
