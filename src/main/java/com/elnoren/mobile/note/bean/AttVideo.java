/*
 * Keeps the metadata of a video attachment and lets it cross Android component boundaries as a
 * Parcelable. That metadata includes the title, the remote URL and local path, the duration and
 * size, and the cover images. writeToParcel and the Parcel constructor stream all sixteen fields
 * in one fixed order, and CREATOR rebuilds instances through that constructor. getCoverUrl is the
 * one accessor with logic: it prefers the explicit cover and falls back to the thumbnail URL.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AttVideo implements Parcelable {
    private String fileTitle;
    private String url;
    private long videoLength;
    private long fileLength;
    private long createTime;
    private String infoJsonStr;
    private String objectId;
    private String objectId2;
    private String type;
    /**
     * Starts as "" rather than null. The class has no getter or setter for it, so it reaches
     * getCoverUrl through this initializer or through the parcel constructor.
     */
    private String thumbnails_url = "";
    /**
     * Also starts as "", so getCoverUrl on a fresh instance falls through to thumbnails_url and
     * returns "" instead of null.
     */
    private String coverUrl = "";
    private int videoWidth;
    private int videoHeight;
    private String file_path;
    private String resid;
    private int titleEdited;


    /**
     * Returns coverUrl unless TextUtils finds it null or empty, in which case thumbnails_url is
     * returned. For example, coverUrl "" with thumbnails_url "t.jpg" gives "t.jpg", and coverUrl
     * "c.jpg" gives "c.jpg" whatever the thumbnail is. The result is null when coverUrl is empty
     * and thumbnails_url was read back as null from a parcel.
     */
    public String getCoverUrl() {
        if (TextUtils.isEmpty(coverUrl)) {
            return thumbnails_url;
        } else {
            return coverUrl;
        }
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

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

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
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

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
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
        dest.writeLong(this.videoLength);
        dest.writeLong(this.fileLength);
        dest.writeLong(this.createTime);
        dest.writeString(this.infoJsonStr);
        dest.writeString(this.objectId);
        dest.writeString(this.objectId2);
        dest.writeString(this.type);
        dest.writeString(this.thumbnails_url);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.file_path);
        dest.writeString(this.resid);
        dest.writeInt(this.titleEdited);
    }

    public AttVideo() {
    }

    /**
     * Mirrors writeToParcel field by field. readString returns null wherever a null was written,
     * so thumbnails_url and coverUrl lose their "" defaults in that case.
     */
    protected AttVideo(Parcel in) {
        this.fileTitle = in.readString();
        this.url = in.readString();
        this.videoLength = in.readLong();
        this.fileLength = in.readLong();
        this.createTime = in.readLong();
        this.infoJsonStr = in.readString();
        this.objectId = in.readString();
        this.objectId2 = in.readString();
        this.type = in.readString();
        this.thumbnails_url = in.readString();
        this.coverUrl = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.file_path = in.readString();
        this.resid = in.readString();
        this.titleEdited = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling the type. createFromParcel
     * delegates to the protected constructor, and newArray supplies arrays for typed-array reads.
     */
    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel source) {
            return new AttVideo(source);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };
}
