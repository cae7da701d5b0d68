/*
 * Holds the fields of a topic post, filled through setters and read through getters. No setter
 * checks or defaults a value. The string fields and the file list stay null, and remind and top
 * stay 0, until they are set. The object keeps no other state and does nothing between calls, so
 * fields can be set in any order.
 */
package com.elnoren.mobile.group;

import java.util.List;

/**
 * What TopicUploadTask posts for a new or edited topic: the group, the author, the text and what is attached.
 */
public class TopicUploadParam {
    private String uuid;
    private String groupBBSId;
    private String puid;
    private String folderId;
    private String title;
    private String content;
    private String filesUrl;
    private String attachment;
    private String tags;
    /**
     * remind and top are plain ints; they read 0 when never set.
     */
    private int remind;
    private int top;
    private List<String> files;

    public TopicUploadParam() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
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

    public String getFilesUrl() {
        return filesUrl;
    }

    public void setFilesUrl(String filesUrl) {
        this.filesUrl = filesUrl;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Returns the stored list itself, or null when setFiles was never called.
     */
    public List<String> getFiles() {
        return files;
    }

    /**
     * Keeps the caller's list reference, not a copy, so changes the caller makes afterwards still
     * show through getFiles.
     */
    public void setFiles(List<String> files) {
        this.files = files;
    }
}
