/*
 * Holds a topic id with its photo, creater facility text, creation time, share link, image list,
 * update text and attachments, exposed through plain getters and setters. It implements
 * Serializable rather than Parcelable, so Java serialization handles the transfer and no
 * hand-written read or write order has to be kept in step.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization matches fields by name, so reordering these fields does not change how stored
 * or sent instances are read back.
 */
public class TopicEditResult implements Serializable {
    private long topicId;
    private String photo;
    private String createrFacility;
    private long create_time;
    private String shareUrl;
    private List<TopicImage> img_data;
    private String updateText;
    private List<Attachment> attachments;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void getUpdateText(String updateText) {
        this.updateText = updateText;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object and what is later
     * serialized.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
