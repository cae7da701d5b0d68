/*
 * A Serializable holder for one feedback message. FeedbackActivity fills it for the user's own
 * messages and ForwardApi from the server's list, and FeedbackMessageDao stores and updates it.
 * Keeping the local row id apart from the server id lets one object be stored before the server
 * knows it and updated once it does.
 */
package com.elnoren.mobile.feedback;

import java.io.Serializable;

/**
 * One message of the feedback conversation, as FeedbackMessageDao stores it: _id is the local row,
 * id the server's message id (0 until the server has it); messageType tells who sent it, mediaType
 * text or image (imageUrl/imageName), state its sending state.
 */
public class FeedbackMessage implements Serializable {

    /**
     * Local row id, set from FeedbackMessageDao.saveMessage; FeedbackActivity treats a value above
     * 0 as already stored.
     */
    private int _id;
    /**
     * Server message id, set by ForwardApi from the send answer or the fetched list.
     * FeedbackActivity saves the highest one as the last load id.
     */
    private int id;
    /**
     * FeedbackActivity.TYPE_MINE for messages written here; fetched messages take the server's
     * messageType.
     */
    private int messageType;
    /**
     * FeedbackActivity.MEDIA_TEXT, 1, for text; ForwardApi also uses 1 when the server leaves this
     * out.
     */
    private int mediaType;
    private String content;
    private String imageUrl;
    private String imageName;
    private String owner;
    private String schoolId;
    /**
     * System.currentTimeMillis for a new message, replaced by the server's time when a send answer
     * includes one.
     */
    private long time;
    /**
     * One of ForwardApi.STATE_SENDING, STATE_SENT or STATE_FAILED.
     */
    private int state;
    private int sign;
    private String info;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
