/*
 * Holds one reply in a topic thread: its text, creation time, author ids and name, floor, ids,
 * photo, nested second-level replies, the reply it answers, images and attachments. Every field
 * travels through an Android Parcel. Lists are written as typed lists and the answered reply as a
 * nested Parcelable. The parcel constructor reads them back in the same sequence writeToParcel
 * writes them.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

public class PariseNoteReply implements Parcelable {

    /**
     * Starts as an empty string for objects made with the no-arg constructor; the parcel
     * constructor replaces it with whatever was written, null included.
     */
    private String content = "";
    private long createTime;
    private int createrId;
    private String creatorPuid;
    private String name;
    private String floor;
    private int id;
    private int parent_id;
    private String photo;
    /**
     * Second-level replies, parcelled as a typed list of TopicReply.
     */
    private List<TopicReply> second_data;
    private TopicReply replyTo;
    private int replyToUid;
    private String replyToName;
    private List<TopicImage> imgData;
    private List<Attachment> attachment;

    public PariseNoteReply() {
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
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

    /**
     * Both spellings, getCreaterId and getCreatorId and their setters, read or write the same
     * createrId field, so either gives the same value.
     */
    public int getCreatorId() {
        return createrId;
    }

    public void setCreatorId(int creatorId) {
        this.createrId = creatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public void setSecond_data(List<TopicReply> second_data) {
        this.second_data = second_data;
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

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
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
        // This order is the wire format: content, createTime, createrId, name, floor, id,
        // parent_id, photo, second_data, replyTo, replyToUid, replyToName, imgData, attachment,
        // and creatorPuid last. Any added field must take the same position here and in the parcel
        // constructor.
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeInt(this.createrId);
        dest.writeString(this.name);
        dest.writeString(this.floor);
        dest.writeInt(this.id);
        dest.writeInt(this.parent_id);
        dest.writeString(this.photo);
        // writeTypedList records a null list as a missing count, and createTypedArrayList turns
        // that back into null. A null list therefore comes back as null, not as an empty list.
        dest.writeTypedList(this.second_data);
        dest.writeParcelable(this.replyTo, flags);
        dest.writeInt(this.replyToUid);
        dest.writeString(this.replyToName);
        dest.writeTypedList(this.imgData);
        dest.writeTypedList(this.attachment);
        dest.writeString(this.creatorPuid);
    }

    protected PariseNoteReply(Parcel in) {
        this.content = in.readString();
        this.createTime = in.readLong();
        this.createrId = in.readInt();
        this.name = in.readString();
        this.floor = in.readString();
        this.id = in.readInt();
        this.parent_id = in.readInt();
        this.photo = in.readString();
        // Each list is rebuilt through its element type's CREATOR, which is why TopicReply,
        // TopicImage and Attachment are each referenced by their CREATOR here.
        this.second_data = in.createTypedArrayList(TopicReply.CREATOR);
        // Uses TopicReply's class loader so its CREATOR is found; a null replyTo reads back as
        // null.
        this.replyTo = in.readParcelable(TopicReply.class.getClassLoader());
        this.replyToUid = in.readInt();
        this.replyToName = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.creatorPuid = in.readString();
    }

    public static final Creator<PariseNoteReply> CREATOR = new Creator<PariseNoteReply>() {
        @Override
        public PariseNoteReply createFromParcel(Parcel source) {
            return new PariseNoteReply(source);
        }

        @Override
        public PariseNoteReply[] newArray(int size) {
            return new PariseNoteReply[size];
        }
    };
}
