/*
 * Carries one notice as shown in lists and details: its text, images, sender, recipients, read
 * counts, praise and reply state, and attachments. It can be passed between components as a
 * Parcelable, with writeToParcel and the parcel constructor sharing one fixed field order. It also
 * builds display strings: a joined recipient list and a fallback title taken from title, content
 * or images. Equality and hashing use only the id, so two copies with the same id match in sets
 * and maps however their other fields differ.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

/**
* 通知信息
*/
public class NoticeInfo implements Parcelable {

    /**
     * 发送状态
     */
    private int send_sign;
    /**
     * 阅读状态
     */
    private int isread;

    private int id;
    private String tag;
    private String logo;
    private String title;
    private String content;
    private List<TopicImage> imgs;
    private int createrId;
    private int count_all;
    private int count_read;
    private long insertTime;
    private String createrName;
    private List<String> toNames;
    //是否有赞
    private int isPraise;
    //点赞数
    private int praise_count;
    //回复数
    private int reply_count;
    //是否正在点赞中
    private boolean praiseing=false;
    private int sourceType;
    private String shareUrl;/* 分享url */
    private int status;

    /**
     * Parsed attachment objects; the attachment field below holds attachment data as a plain
     * string, and both are written to the parcel.
     */
    private ArrayList<Attachment> list_attachment;

    public NoticeInfo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }


    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setList_attachment(ArrayList<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    private String attachment;


    public List<String> getToNames() {
        return toNames;
    }

    /**
     * Joins recipient names with the separator "、"; the loop adds one after each name, so the last
     * character is removed afterwards. For ["A", "B"] the builder holds "A、B、" and returns "A、B".
     */
    public String getToNameStr() {
        StringBuilder sb = new StringBuilder();
        if (toNames != null && !toNames.isEmpty()) {
            for (String toName : toNames) {
                sb.append(toName);
                sb.append("、");
            }
        }
        // Only true when at least one name was appended, so a null or empty list returns an empty
        // string without deleting anything.
        if (sb.length() >0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    /**
     * Picks the first usable title in order: the title itself, then the content, then an image
     * marker, then a fixed default.
     */
    public String createTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(content)) {
            // Content longer than 50 characters is cut to its first 45 plus "...", so 60
            // characters give a 48-character title, while content of exactly 50 is returned whole.
            if (content.length() > 50) {
                return content.substring(0, 45) + "...";
            } else {
                return content;
            }
        }
        // Used when there is no text but there are images, so an image-only notice still gets a
        // visible title.
        if (imgs != null && !imgs.isEmpty()) {
            return "【图】";
        }
        return "通知";//使用默认标题
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to this class must be written and read at the same position in both
        // methods, or every later field is read from the wrong bytes.
        dest.writeInt(this.id);
        dest.writeString(this.logo);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // A null list is stored as null and createTypedArrayList gives back null, not an empty
        // list.
        dest.writeTypedList(this.imgs);
        dest.writeInt(this.send_sign);
        dest.writeInt(this.createrId);
        dest.writeInt(this.count_all);
        dest.writeInt(this.count_read);
        dest.writeLong(this.insertTime);
        dest.writeString(this.createrName);
        dest.writeStringList(this.toNames);
        dest.writeInt(this.isread);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeByte(this.praiseing ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.list_attachment);
        dest.writeString(this.attachment);
        dest.writeString(this.tag);
        dest.writeInt(this.sourceType);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.status);
    }

    /**
     * Mirrors the write order above field for field; lists are rebuilt through the CREATOR of
     * TopicImage and Attachment.
     */
    protected NoticeInfo(Parcel in) {
        this.id = in.readInt();
        this.logo = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imgs = in.createTypedArrayList(TopicImage.CREATOR);
        this.send_sign = in.readInt();
        this.createrId = in.readInt();
        this.count_all = in.readInt();
        this.count_read = in.readInt();
        this.insertTime = in.readLong();
        this.createrName = in.readString();
        this.toNames = in.createStringArrayList();
        this.isread = in.readInt();
        this.isPraise = in.readInt();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.praiseing = in.readByte() != 0;
        // Attachment itself holds a NoticeInfo payload, so notices can nest through their
        // attachments inside one parcel.
        this.list_attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.attachment = in.readString();
        this.tag = in.readString();
        this.sourceType = in.readInt();
        this.shareUrl = in.readString();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<NoticeInfo> CREATOR = new Parcelable.Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel source) {
            return new NoticeInfo(source);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };

    /**
     * Only the id is compared, so a notice whose counts or praise state changed still equals its
     * older copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeInfo that = (NoticeInfo) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: equal ids give equal hashes.
        return id;
    }
}
