/*
 * Carries the metadata of a voice attachment and parcels it for passing between Android
 * components. That metadata covers the title, remote URL, local file path, duration, file size,
 * creation time and identifiers. Both spellings of the local-path accessors go through one setter,
 * which normalises the value. writeToParcel and the Parcel constructor share one field order, and
 * the transient sourceId is left out of the parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils;

public class AttVoice implements Parcelable {
    private String fileTitle;
    private String url;
    private String local_path;
    private long voiceLength;
    private long fileLength;
    private long createTime;
    private String objectId;
    private String objectId2;
    private String infoJsonStr;
    private String type;
    private int titleEdited;

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getLocal_Path() {
        return local_path;
    }

    /**
     * Both setter spellings end up here. The parcel constructor assigns local_path directly and so
     * bypasses this mapping.
     */
    public void setLocal_Path(String path) {
        // an empty path is stored as null
        if (StringUtils.isEqual(path, "")) {
            local_path = null;
        } else {
            local_path = path;
        }
    }

    /**
     * Reads the same field as getLocal_Path, so either name returns the same value.
     */
    public String getLocal_path() {
        return getLocal_Path();
    }

    /**
     * Delegates to setLocal_Path, so the empty-to-null rule applies whichever name is called.
     */
    public void setLocal_path(String local_path) {
        setLocal_Path(local_path);
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileTitle);
        dest.writeString(this.url);
        dest.writeLong(this.voiceLength);
        dest.writeLong(this.fileLength);
        dest.writeLong(this.createTime);
        dest.writeString(this.objectId);
        dest.writeString(this.objectId2);
        dest.writeString(this.infoJsonStr);
        dest.writeString(this.type);
        dest.writeString(this.local_path);
        dest.writeInt(this.titleEdited);
    }

    public AttVoice() {
    }

    /**
     * transient keeps this field out of Java serialization, and writeToParcel does not write it
     * either. An instance rebuilt from a parcel therefore has sourceId null until setSourceId is
     * called.
     */
    private transient String sourceId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Reads back in writeToParcel's order. local_path is assigned directly, so the string that was
     * written is kept exactly as is.
     */
    protected AttVoice(Parcel in) {
        this.fileTitle = in.readString();
        this.url = in.readString();
        this.voiceLength = in.readLong();
        this.fileLength = in.readLong();
        this.createTime = in.readLong();
        this.objectId = in.readString();
        this.objectId2 = in.readString();
        this.infoJsonStr = in.readString();
        this.type = in.readString();
        this.local_path = in.readString();
        this.titleEdited = in.readInt();
    }

    /**
     * Android looks up this static field by name. createFromParcel delegates to the protected
     * constructor, and newArray sizes arrays for typed reads.
     */
    public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
        @Override
        public AttVoice createFromParcel(Parcel source) {
            return new AttVoice(source);
        }

        @Override
        public AttVoice[] newArray(int size) {
            return new AttVoice[size];
        }
    };
}
