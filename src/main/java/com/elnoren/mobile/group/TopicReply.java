/*
 * A reply on a topic, held as a data object with author details, floor, parent and topic ids, and
 * the reply it answers. It also carries nested second-level replies, images, @-mentions,
 * attachments and a score. It is Parcelable, and the write order must match the public Parcel
 * constructor field for field. lastPage and the transient attentionStatus are not parcelled, so
 * both come back as 0 after a round trip.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.ArrayList;
import java.util.List;

public class TopicReply implements Parcelable {
    /**
     * Defaults to an empty string for the no-argument constructor; the Parcel constructor replaces
     * it with whatever was written, which may be null.
     */
    private String content = "";
    private long create_time;
    private int creater_id;
    private int createrPuid;
    private String creater_name;
    private String floor;
    private int id;
    private int parent_id;
    private int topic_id;
    private String photo;
    private int replyToUid;
    private int replyToPuid;
    private String replyToName;
    /**
     * Written with writeParcelable, so a whole chain of replied-to replies is parcelled inside
     * this one.
     */
    private TopicReply replyTo;//递归
    /**
     * Sent with writeList and read into a fresh ArrayList. A null list on the sending side
     * therefore arrives as an empty list, not null.
     */
    private List<TopicReply> second_data;
    private List<TopicImage> img_data;
    private String updateText;
    private int isdelete;
    private String createrFacility;
    private List<AtToInfo> atTo;
    private int isPraise;
    private int praiseCount;
    private int top;
    private List<Attachment> attachment;
    /**
     * Not included in writeToParcel or the Parcel constructor, so it is 0 on any reply rebuilt
     * from a Parcel.
     */
    private int lastPage;
    private ScoreItem score;

    private String contentTag;


    /**
     * Not written to the Parcel, so it must be set again after a reply is rebuilt from one.
     */
    private transient int attentionStatus;//是否关注发表人


    private String uuid;

    public TopicReply() {
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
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

    public int getReplyToPuid() {
        return replyToPuid;
    }

    public void setReplyToPuid(int replyToPuid) {
        this.replyToPuid = replyToPuid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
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

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }


    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * These 27 values form the wire format and must stay in the same order as the Parcel
     * constructor below. Inserting a value on one side only misreads every value after it.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.content);
        out.writeLong(this.create_time);
        out.writeInt(this.creater_id);
        out.writeInt(this.createrPuid);
        out.writeString(this.creater_name);
        out.writeString(this.floor);
        out.writeInt(this.id);
        out.writeInt(this.parent_id);
        out.writeInt(this.topic_id);
        out.writeString(this.photo);
        out.writeInt(this.replyToUid);
        out.writeInt(this.replyToPuid);
        out.writeString(this.replyToName);
        out.writeParcelable(this.replyTo, 0);
        // writeList writes each element through writeValue with its class name, so the Parcelable
        // elements can be rebuilt on the reading side.
        out.writeList(this.second_data);
        out.writeList(this.img_data);
        out.writeString(this.updateText);
        out.writeInt(this.isdelete);
        out.writeString(this.createrFacility);
        out.writeList(this.atTo);
        out.writeInt(this.isPraise);
        out.writeInt(this.praiseCount);
        out.writeInt(this.top);
        // Written as a typed list and read with createTypedArrayList and Attachment.CREATOR.
        // Unlike the writeList fields, a null list here comes back as null.
        out.writeTypedList(this.attachment);
        out.writeParcelable(this.score, flags);
        out.writeString(this.contentTag);
        out.writeString(this.uuid);


    }

    /**
     * Public, unlike the other models' Parcel constructors. It must read fields in exactly the
     * order writeToParcel wrote them.
     */
    public TopicReply(Parcel in) {
        this.content = in.readString();
        this.create_time = in.readLong();
        this.creater_id = in.readInt();
        this.createrPuid = in.readInt();
        this.creater_name = in.readString();
        this.floor = in.readString();
        this.id = in.readInt();
        this.parent_id = in.readInt();
        this.topic_id = in.readInt();
        this.photo = in.readString();
        this.replyToUid = in.readInt();
        this.replyToPuid = in.readInt();
        this.replyToName = in.readString();
        this.replyTo = in.readParcelable(TopicReply.class.getClassLoader());
        // A new list is created because readList adds into the list it is given rather than
        // returning one.
        this.second_data = new ArrayList<TopicReply>();
        in.readList(this.second_data, TopicReply.class.getClassLoader());
        this.img_data = new ArrayList<TopicImage>();
        in.readList(this.img_data, TopicReply.class.getClassLoader());
        this.updateText = in.readString();
        this.isdelete = in.readInt();
        this.createrFacility = in.readString();
        this.atTo = new ArrayList<AtToInfo>();
        in.readList(this.atTo, AtToInfo.class.getClassLoader());
        this.isPraise = in.readInt();
        this.praiseCount = in.readInt();
        this.top = in.readInt();
        // Pairs with writeTypedList, which writes no class names, so Attachment.CREATOR is passed
        // explicitly.
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.score = in.readParcelable(ScoreItem.class.getClassLoader());
        this.contentTag = in.readString();
        this.uuid = in.readString();

    }

    /**
     * Used by readParcelable for replyTo and by readList for each TopicReply element in
     * second_data.
     */
    public static final Creator<TopicReply> CREATOR = new Creator<TopicReply>() {
        public TopicReply createFromParcel(Parcel source) {
            return new TopicReply(source);
        }

        public TopicReply[] newArray(int size) {
            return new TopicReply[size];
        }
    };


}
