/*
 * Gathers one feed recommendation as shared fields (type, puid, uname, title, content, relationId)
 * plus five optional nested holders, all filled through setters. Nothing in the class checks that
 * the holder matching type is present, so readers branch on getType and can find any of the others
 * null.
 */
package com.elnoren.mobile.group;

/**
 * A recommended item of the dynamics feed; type tells which of the attachment objects is set (1 topic, 4 note, 5 group, ...).
 */
public class DynamicRecommend {
    private int type;
    private int puid;
    private String uname;
    private String title;
    private String content;
    private String relationId;
    /**
     * Each nested getter returns the stored object itself, so edits made through it change this
     * recommendation.
     */
    private DynamicTopic dynamicTopic;
    private DynamicNote dynamicNote;
    private DynamicGroup dynamicGroup;
    /**
     * DynamicSubject is Parcelable on its own, but it never reaches a parcel through this class,
     * which writes nothing.
     */
    private DynamicSubject dynamicSubject;
    private DynamicPersonInfo dynamicPersonInfo;

    /**
     * The no-argument constructor leaves type and puid at 0 and every reference null.
     */
    public DynamicRecommend() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public DynamicTopic getDynamicTopic() {
        return dynamicTopic;
    }

    public void setDynamicTopic(DynamicTopic dynamicTopic) {
        this.dynamicTopic = dynamicTopic;
    }

    public DynamicNote getDynamicNote() {
        return dynamicNote;
    }

    public void setDynamicNote(DynamicNote dynamicNote) {
        this.dynamicNote = dynamicNote;
    }

    public DynamicGroup getDynamicGroup() {
        return dynamicGroup;
    }

    public void setDynamicGroup(DynamicGroup dynamicGroup) {
        this.dynamicGroup = dynamicGroup;
    }

    public DynamicSubject getDynamicSubject() {
        return dynamicSubject;
    }

    public void setDynamicSubject(DynamicSubject dynamicSubject) {
        this.dynamicSubject = dynamicSubject;
    }

    public DynamicPersonInfo getDynamicPersonInfo() {
        return dynamicPersonInfo;
    }

    public void setDynamicPersonInfo(DynamicPersonInfo dynamicPersonInfo) {
        this.dynamicPersonInfo = dynamicPersonInfo;
    }
}
