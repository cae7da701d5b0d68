/*
 * Holds the body of a topic: text, images, praising users, author details, repost source fields,
 * attachments, read and share data, mentions and a uuid. It moves this data through Android
 * Parcel, and writeToParcel and the Parcel constructor share one field order that must change in
 * step. Most lists go through writeList and readList, which tag every element with its class,
 * instead of the typed lists Topic uses. An empty constructor supports building the object by
 * setters, and a public Parcel constructor is used by CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.ArrayList;
import java.util.List;

public class TopicBody implements Parcelable {

    private String title;

    private String text_content;

    /**
     * After unparceling this is a fresh ArrayList filled by readList, so it is never null there
     * even if the sender's list was.
     */
    private List<TopicImage> img_data;

    private List<PraiseUser> praise_users;

    private String updateText;

    private int choice;

    private long create_time;

    private int createrId;

    private String createrName;

    private long id;

    private int isPraise;

    private String photo;

    private int praise_count;

    private int reply_count;

    private int role;

    private int top;

    private String createrFacility;

    private int isRepost;

    private String source_circleName;

    private String source_createrName;

    private String source_createrId;

    private int type;

    private List<Attachment> attachment;

    private int readPersonCount;

    private String shareUrl;

    private UserAuth userAuth;

    private ScoreItem score;

    /**
     * Read back with readArrayList, which returns null when a null list was written. Callers of
     * getAtTo may therefore get null after unparceling, unlike img_data, praise_users and
     * attachment.
     */
    private List<AtToInfo> atTo;

    private String uuid;

    /**
     * Returns the stored list itself, so a caller's changes alter this object and its next parcel.
     */
    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public String getSource_circleName() {
        return source_circleName;
    }

    public void setSource_circleName(String source_circleName) {
        this.source_circleName = source_circleName;
    }

    public String getSource_createrName() {
        return source_createrName;
    }

    public void setSource_createrName(String source_createrName) {
        this.source_createrName = source_createrName;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read side expects title, text_content, the two generic lists, updateText and so on in
     * exactly this order. If one write, such as role, were dropped here but not in the
     * constructor, every later field would be read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text_content);
        // writeList writes each element through Parcel.writeValue with a type tag, so each element
        // needs a type that Parcel can encode; the class loaders passed on the read side resolve
        // those tags.
        dest.writeList(this.img_data);
        dest.writeList(this.praise_users);
        dest.writeString(this.updateText);
        dest.writeInt(this.choice);
        dest.writeLong(this.create_time);
        dest.writeInt(this.createrId);
        dest.writeString(this.createrName);
        dest.writeLong(this.id);
        dest.writeInt(this.isPraise);
        dest.writeString(this.photo);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeInt(this.role);
        dest.writeInt(this.top);
        dest.writeString(this.createrFacility);
        dest.writeInt(this.isRepost);
        dest.writeString(this.source_circleName);
        dest.writeString(this.source_createrName);
        dest.writeString(this.source_createrId);
        dest.writeInt(this.type);
        dest.writeList(this.attachment);
        dest.writeInt(this.readPersonCount);
        dest.writeString(this.shareUrl);
        // Single parcelables are written with a null marker, so a missing userAuth or score comes
        // back as null.
        dest.writeParcelable(this.userAuth, flags);
        dest.writeParcelable(this.score, flags);
        dest.writeList(this.atTo);
        dest.writeString(this.uuid);

    }

    /**
     * Leaves every field at its default, null for references and zero for numbers, so that setters
     * can fill the object.
     */
    public TopicBody(){

    }

    /**
     * Reads fields in the order writeToParcel wrote them. Each readList targets a list created on
     * the line just before it, which keeps those three lists non-null.
     */
    public TopicBody(Parcel in) {
        this.title = in.readString();
        this.text_content = in.readString();
        this.img_data = new ArrayList<>();
        in.readList(this.img_data, TopicImage.class.getClassLoader());
        this.praise_users = new ArrayList<>();
        in.readList(this.praise_users, PraiseUser.class.getClassLoader());
        this.updateText = in.readString();
        this.choice = in.readInt();
        this.create_time = in.readLong();
        this.createrId = in.readInt();
        this.createrName = in.readString();
        this.id = in.readLong();
        this.isPraise = in.readInt();
        this.photo = in.readString();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.role = in.readInt();
        this.top = in.readInt();
        this.createrFacility = in.readString();
        this.isRepost = in.readInt();
        this.source_circleName = in.readString();
        this.source_createrName = in.readString();
        this.source_createrId = in.readString();
        this.type = in.readInt();
        this.attachment = new ArrayList<>();
        in.readList(this.attachment, Attachment.class.getClassLoader());
        this.readPersonCount = in.readInt();
        this.shareUrl = in.readString();
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.score = in.readParcelable(ScoreItem.class.getClassLoader());
        // Unlike the other lists, this one is assigned straight from the read, so it keeps a null
        // that was written.
        this.atTo = in.readArrayList(AtToInfo.class.getClassLoader());
        this.uuid = in.readString();
    }

    /**
     * Static field Android looks up by name to rebuild TopicBody. createFromParcel delegates to
     * the public Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<TopicBody> CREATOR = new Creator<TopicBody>() {
        @Override
        public TopicBody createFromParcel(Parcel source) {
            return new TopicBody(source);
        }

        @Override
        public TopicBody[] newArray(int size) {
            return new TopicBody[size];
        }
    };
}
