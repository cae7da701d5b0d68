/*
 * Holds the content of a group topic: the topic and circle ids, the board id, the circle name,
 * title, summary, image addresses, share address and creator id and name. Gson fills and writes it
 * through its fields, so each field name is the JSON key it reads.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Content of a group-topic resource (catalogue 100000020), written and read by Gson.
 */
public class ResTopic {

    /**
     * Gson matches fields by name, so renaming any field here stops it from reading the existing
     * JSON key.
     */
    private String id;
    private String circleId;
    private String bbsid;
    private String circleName;
    private String title;
    private String summary;
    /**
     * Gson leaves this null when the JSON has no imgs key, so readers should allow a null list.
     */
    private List<String> imgs;
    private String shareUrl;
    /**
     * Spelled as the JSON key is spelled; correcting the spelling would break reading.
     */
    private String createrId;
    private String createrName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }
}
