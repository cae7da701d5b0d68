package com.elnoren.mobile.group;

/**
 * The reply a user left unsent under a topic: its text, its images (a JSON list of paths) and the
 * reply it answers, if any.
 */
public class TopicReplyCache {

    private long topicId;
    private int parentId;
    private String parentName;
    private String content;
    private String images;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
