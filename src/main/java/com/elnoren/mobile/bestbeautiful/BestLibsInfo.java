package com.elnoren.mobile.bestbeautiful;

/**
 * One entry of the best-libraries pages as the server lists it: its id (what a delete names), the
 * picture (imageUrl may hold a {type} placeholder for the size), its text, author and school,
 * praise count, number, insert time in milliseconds and its review state (isCheck, checkMsg).
 */
public class BestLibsInfo {

    private long id;
    private String imageUrl;
    private String content;
    private String userName;
    private String schoolName;
    private int goodSize;
    private String number;
    private long insertTime;
    private int isCheck;
    private String checkMsg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getGoodSize() {
        return goodSize;
    }

    public void setGoodSize(int goodSize) {
        this.goodSize = goodSize;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getCheckMsg() {
        return checkMsg;
    }

    public void setCheckMsg(String checkMsg) {
        this.checkMsg = checkMsg;
    }
}
