/*
 * Holds one reply to a topic and makes it Parcelable. The reply has author data, a floor label,
 * parent and topic ids, the reply it answers, and image and attachment lists. The Parcel
 * constructor and writeToParcel handle the same 16 fields in the same sequence, so they change as
 * a pair. The no-argument constructor gives an empty instance to be filled through setters, which
 * store references as given.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

public class PariseTopicReply implements Parcelable{

    /**
     * Starts as an empty string only for instances built with the no-argument constructor; the
     * Parcel constructor replaces it with whatever was written, which may be null.
     */
    private String content = "";
    private long createTime;
    private int creatorId;
    private String creatorName;
    /**
     * Kept as a String, so it travels through writeString/readString as text.
     */
    private String floor;
    private int id;
    private int parent_id;
    private int topic_id;
    private String photo;
    private TopicReply replyTo;     //楼中楼回复
    private int replyToUid;
    private String replyToName;
    private List<TopicImage> imgData;
    private String createrFacility;
    private List<Attachment> attachment;
    private String creatorPuid; //puid

    /**
     * Mirrors writeToParcel step for step. Because the values carry no names, inserting a read
     * here without the matching write would misalign every field after it.
     */
    protected PariseTopicReply(Parcel in) {
        content = in.readString();
        createTime = in.readLong();
        creatorId = in.readInt();
        creatorName = in.readString();
        floor = in.readString();
        id = in.readInt();
        parent_id = in.readInt();
        topic_id = in.readInt();
        photo = in.readString();
        // Uses TopicReply's loader to resolve the nested object, and returns null if null was
        // written.
        replyTo = in.readParcelable(TopicReply.class.getClassLoader());
        replyToUid = in.readInt();
        replyToName = in.readString();
        // createTypedArrayList returns null for a list written as null and a new ArrayList
        // otherwise; attachment two lines below works the same way.
        imgData = in.createTypedArrayList(TopicImage.CREATOR);
        createrFacility = in.readString();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        creatorPuid = in.readString();
    }

    public static final Creator<PariseTopicReply> CREATOR = new Creator<PariseTopicReply>() {
        @Override
        public PariseTopicReply createFromParcel(Parcel in) {
            return new PariseTopicReply(in);
        }

        @Override
        public PariseTopicReply[] newArray(int size) {
            return new PariseTopicReply[size];
        }
    };

    /**
     * Leaves every field at its default: ints 0, createTime 0, references null, and content as set
     * by its initializer.
     */
    public PariseTopicReply() {

    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    /**
     * Returns the live list, so a caller's edits change this reply's parcelled images.
     */
    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(creatorId);
        dest.writeString(creatorName);
        dest.writeString(floor);
        dest.writeInt(id);
        dest.writeInt(parent_id);
        dest.writeInt(topic_id);
        dest.writeString(photo);
        dest.writeParcelable(replyTo, flags);
        dest.writeInt(replyToUid);
        dest.writeString(replyToName);
        dest.writeTypedList(imgData);
        dest.writeString(createrFacility);
        dest.writeTypedList(attachment);
        dest.writeString(creatorPuid);
    }
}
