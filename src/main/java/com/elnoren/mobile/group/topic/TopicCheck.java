/*
 * Holds the data of one topic (creator details, title and content, images, counters, timestamps,
 * attachments, prefixes and nested group, circle, score and reply objects) and carries it between
 * Android components as a Parcelable. State lives in plain fields, set through setters after the
 * empty constructor or restored by CREATOR through the Parcel constructor. The Parcel constructor
 * and writeToParcel walk the same 33 fields in the same order, so any field added, removed or
 * moved must change on both sides in step.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;

public class TopicCheck implements Parcelable {
    private Group group;
    private TopicBody topicBody;
    private int choice;
    private String content;
    /**
     * content_imgs, attachment and prefix are typed lists; each is parceled as a count followed by
     * its items, and a null list round-trips as null.
     */
    private List<TopicImage> content_imgs;
    private int createrId;
    private String createrName;
    private long create_time;
    /**
     * The id and the two time fields are longs and go through readLong and writeLong; reading one
     * as an int would misalign every field after it.
     */
    private long id;
    private int isPraise;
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
    private int isRepost;
    private int type;
    private List<Attachment> attachment;
    private int readPersonCount;
    private String shareUrl;
    private int alreadlyRead;
    private String uuid;
    private String bbsid;
    private String createrPuid;
    private int remind;
    private List<PrefixItem> prefix;

    public TopicCheck() {
    }

    /**
     * Each read consumes exactly the bytes one write produced, so this sequence must match
     * writeToParcel entry for entry.
     */
    protected TopicCheck(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so the framework can locate
        // that class's Creator.
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        // createTypedArrayList needs the element type's CREATOR because writeTypedList stores only
        // each item's contents, not its class name.
        content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
        createrId = in.readInt();
        createrName = in.readString();
        create_time = in.readLong();
        id = in.readLong();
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
        uuid = in.readString();
        bbsid = in.readString();
        createrPuid = in.readString();
        remind = in.readInt();
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing flags on gives nested objects the same write context that this object received.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        // Writes the list size and then each element's own writeToParcel output;
        // createTypedArrayList in the constructor reverses this.
        dest.writeTypedList(content_imgs);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(create_time);
        dest.writeLong(id);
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
        dest.writeString(uuid);
        dest.writeString(bbsid);
        dest.writeString(createrPuid);
        dest.writeInt(remind);
        dest.writeTypedList(prefix);
    }

    /**
     * Returns 0 because no field marks the parcel as holding file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks up this public static field by its exact name to rebuild TopicCheck from
     * a Parcel, including when topics are parceled as arrays or lists.
     */
    public static final Creator<TopicCheck> CREATOR = new Creator<TopicCheck>() {
        @Override
        public TopicCheck createFromParcel(Parcel in) {
            return new TopicCheck(in);
        }

        @Override
        public TopicCheck[] newArray(int size) {
            return new TopicCheck[size];
        }
    };

    /**
     * The getters and setters below only read or replace fields; none validates values or copies
     * objects.
     */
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
     * Returns the held list itself, so changes the caller makes are seen by this object and by the
     * next writeToParcel.
     */
    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    /**
     * Stores the given reference without copying; a null list is kept and parcels as null.
     */
    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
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

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * id is a long, unlike the int creator and folder ids.
     */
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

    /**
     * Like content_imgs, the attachment list is shared with the caller rather than copied.
     */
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    /**
     * This accessor pair is named create_puid while the backing field is createrPuid; both refer
     * to the same value.
     */
    public String getCreate_puid() {
        return createrPuid;
    }

    public void setCreate_puid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    /**
     * prefix is the last value in the parcel; anything appended after it must also be read at the
     * end of the Parcel constructor.
     */
    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }
}
