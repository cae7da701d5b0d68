package com.elnoren.mobile.group;

/**
 * The reply a user was writing on a topic and left unsent: the reply it answers (parentId 0 for
 * the topic itself, with its author's name), the text and the images as JSON. TopicReplyCacheDao
 * keeps one per topic.
 */
public class TopicReplyCache {

    private long topicId;
    private int parentId;
    private String parentName;
    private String content;
    private String images;
    private long updateTime;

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

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
