/*
 * Holds one topic record and passes it between Android components as a Parcelable. The record has
 * author data, counters, timestamps, nested group, circle, reply and score objects, and image and
 * attachment lists. The only constructor rebuilds an instance from a Parcel, and writeToParcel
 * emits the same 30 fields in the same sequence, so the two must be edited together. Nested
 * objects go through writeParcelable and readParcelable with each class's own loader, and the two
 * lists go through their element types' CREATOR fields. Getters and setters read and replace
 * fields directly, with no copying or validation.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

public class PariseTopic implements Parcelable {
    private Group group;
    private TopicBody topicBody;
    private int choice;
    private String content;
    /**
     * Serialized with writeTypedList and rebuilt with createTypedArrayList, so null comes back as
     * null and a non-null list comes back as a new ArrayList of TopicImage. It is reached through
     * getContent_imgs and setContent_imgs, not a getter named after the field.
     */
    private List<TopicImage> imgData;
    private int creatorId;
    private String creatorName;
    /**
     * Written and read with writeLong/readLong, so the full 64-bit value survives; update_time is
     * handled the same way.
     */
    private long    create_time;
    private int id;
    private int isPraise;// 当前登录用户是否已经点赞
    private LastReply lastReply;
    private String photo;
    private int praise_count;
    private int reply_count;
    private String title;
    private long update_time;
    private UserAuth userAuth;
    private String createrFacility;
    private int folderId;

    private Circle circle;
    private ScoreItem score;
    private int top;
    private int isRepost;   //是否是转发的话题
    private int type;
    private List<Attachment> attachment;//附件
    private int readPersonCount; //话题阅读人数
    private String shareUrl;    //话题分享地址
    private int alreadlyRead;     //当前用户是否已读
    private String create_puid;   //puid
    private int remind;

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel stores no field
     * names, only values. A read of the wrong type or position shifts every later value. For
     * example, reading create_time with readInt would leave the rest of that long to be taken as
     * id, and isPraise and everything after would be off too.
     */
    protected PariseTopic(Parcel in) {
        // readParcelable returns null when null was written, so group and the other nested objects
        // may be null after unparcelling. Passing the class's own loader lets the stored class
        // name be resolved.
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        // A -1 length written for a null list makes this return null, and a zero length gives an
        // empty list; attachment below behaves the same way.
        imgData = in.createTypedArrayList(TopicImage.CREATOR);
        creatorId = in.readInt();
        creatorName = in.readString();
        create_time = in.readLong();
        id = in.readInt();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        create_puid = in.readString();
        remind = in.readInt();
    }

    /**
     * Found by the Android framework when unparcelling this type, for example from Intent extras.
     * newArray lets arrays of topics be rebuilt.
     */
    public static final Creator<PariseTopic> CREATOR = new Creator<PariseTopic>() {
        @Override
        public PariseTopic createFromParcel(Parcel in) {
            return new PariseTopic(in);
        }

        @Override
        public PariseTopic[] newArray(int size) {
            return new PariseTopic[size];
        }
    };

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object and in
     * the next writeToParcel.
     */
    public List<TopicImage> getContent_imgs() {
        return imgData;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        imgData = content_imgs;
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

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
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

    /**
     * Independent of isPraise; neither setter changes the other field.
     */
    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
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

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        // writeTypedList writes each element through its own writeToParcel and writes a -1 length
        // for a null list.
        dest.writeTypedList(imgData);
        dest.writeInt(creatorId);
        dest.writeString(creatorName);
        dest.writeLong(create_time);
        dest.writeInt(id);
        dest.writeInt(isPraise);
        dest.writeParcelable(lastReply, flags);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(title);
        dest.writeLong(update_time);
        dest.writeParcelable(userAuth, flags);
        dest.writeString(createrFacility);
        dest.writeInt(folderId);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(score, flags);
        dest.writeInt(top);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        dest.writeInt(alreadlyRead);
        dest.writeString(create_puid);
        dest.writeInt(remind);
    }
}
