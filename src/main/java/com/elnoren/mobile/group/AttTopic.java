/*
 * Holds one attachment topic and moves it between Android components by flattening it into a
 * Parcel. writeToParcel writes thirteen values in a fixed order, and the Parcel constructor reads
 * them back in that same order. The two methods therefore form one format: adding, removing or
 * reordering a field in one without the other shifts every later read. The nested AttGroup travels
 * inside the same parcel, and the static CREATOR is how the platform rebuilds instances and
 * arrays.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A topic sent as an attachment: its text, images, creator and group.
 */
public class AttTopic implements Parcelable {
    private long id;
    private String uuid;
    private String title;
    private String content;
    private List<String> images;
    private String shareUrl;
    private String creatorId;
    private String creatorPId;
    private String creatorName;
    private String creatorAvatar;
    private String creatorOrganization;
    private long createTime;
    /**
     * Carried as its own Parcelable object inside the topic, so AttGroup has to implement
     * Parcelable for the writeParcelable call in writeToParcel to compile.
     */
    private AttGroup att_group;

    public AttTopic() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this topic.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorPId() {
        return creatorPId;
    }

    public void setCreatorPId(String creatorPId) {
        this.creatorPId = creatorPId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public AttGroup getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroup att_group) {
        this.att_group = att_group;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are flagged for this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // A null images list is written as a length of -1 and comes back null from
        // createStringArrayList, so null and empty stay distinct after a round trip.
        dest.writeStringList(this.images);
        dest.writeString(this.shareUrl);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorPId);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorAvatar);
        dest.writeString(this.creatorOrganization);
        dest.writeLong(this.createTime);
        // flags is passed on so the nested object writes under the same context; a null att_group
        // is written as a null marker and read back as null.
        dest.writeParcelable(this.att_group, flags);
    }

    protected AttTopic(Parcel in) {
        this.id = in.readLong();
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        // Builds a new ArrayList from the stream, so the rebuilt topic never shares its list with
        // the sender.
        this.images = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.creatorId = in.readString();
        this.creatorPId = in.readString();
        this.creatorName = in.readString();
        this.creatorAvatar = in.readString();
        this.creatorOrganization = in.readString();
        this.createTime = in.readLong();
        // AttGroup's class loader lets the platform resolve the nested class name that
        // writeParcelable stored.
        this.att_group = in.readParcelable(AttGroup.class.getClassLoader());
    }

    /**
     * The platform finds this public static field by its name when unparcelling.
     */
    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel source) {
            return new AttTopic(source);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };
}
