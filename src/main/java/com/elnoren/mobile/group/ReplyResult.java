/*
 * Carries the server's answer after a reply is posted or edited: the reply's id and uuid, its
 * floor, the updated text, its images and the users it mentions. It has only a no-arg constructor
 * and plain setters, the shape a reflection-based JSON reader fills.
 */
package com.elnoren.mobile.group;

import java.util.List;

/**
 * What the server answers to a new or edited reply.
 */
public class ReplyResult {
    private int replyId;
    private String replyUuid;
    /**
     * Kept as a String, so it must be parsed before any arithmetic or numeric ordering.
     */
    private String floor;
    private String updateText;
    /**
     * img_data and atTo stay null unless set, so callers must check before iterating.
     */
    private List<TopicImage> img_data;
    private List<AtToInfo> atTo;

    public ReplyResult() {
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getReplyUuid() {
        return replyUuid;
    }

    public void setReplyUuid(String replyUuid) {
        this.replyUuid = replyUuid;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }
}
