/*
 * Holds the metadata of one cloud-disk attachment (ids, name, suffix, sizes, download path,
 * author, crc, preview and a raw JSON string) as plain fields with getters and setters, and
 * carries it between Android components as a Parcelable. Setters store values unchanged and
 * getters return them, with nothing validated or derived, so any field may be null. writeToParcel
 * and the Parcel constructor handle the seventeen fields in one shared order because a Parcel is
 * read back by position. CREATOR sends createFromParcel to that constructor.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云附件信息对象
 */
public class AttCloudDiskFile implements Parcelable {
    //云盘文件id
    private String fileId;
    //上级目录路径
    private String parentPath;
    //名称
    private String name;
    //文件类型
    private String suffix;
    //最后修改时间
    private String modtime;
    //是否是文件（true：文件，false：文件夹）
    private boolean isfile;

    //大小
    private String size;
    /**
     * Kept apart from size. Both are plain strings that are set and parceled independently, so no
     * unit or format is enforced here.
     */
    private String fileSize;
    //下载地址
    private String downPath;

    //作者uid
    private String uid;
    //作者
    private String author;

    private String crc;
    private String puid;
    private String resid;
    private String icon;
    private String preview;

    /**
     * Raw JSON text kept alongside the separate fields. It is parceled as an opaque string and
     * never parsed in this class.
     */
    private String infoJsonStr;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    /**
     * True means a file and false a folder, per the field comment. It defaults to false, so a new
     * instance reads as a folder until setIsfile is called.
     */
    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * Leaves every String null and isfile false. Fields are then filled only through the setters.
     */
    public AttCloudDiskFile() {

    }

    /**
     * Android looks up this static field by name to rebuild instances. parseParcel and allocArray
     * are plain helpers that the two overridden methods delegate to.
     */
    public static final Creator<AttCloudDiskFile> CREATOR = new Creator<AttCloudDiskFile>() {
        public AttCloudDiskFile parseParcel(Parcel source) {
            return new AttCloudDiskFile(source);
        }

        public AttCloudDiskFile[] allocArray(int size) {
            return new AttCloudDiskFile[size];
        }

        @Override
        public AttCloudDiskFile createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public AttCloudDiskFile[] newArray(int size) {
            return allocArray(size);
        }
    };

    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors. isfile goes out as a
     * single byte, 1 or 0. A new field must be added at the same position in both methods, or
     * every later read lands on the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileId);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.downPath);
        dest.writeString(this.modtime);
        dest.writeString(this.size);
        dest.writeString(this.fileSize);
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.suffix);
        dest.writeString(this.parentPath);
        dest.writeString(this.author);
        dest.writeString(this.uid);
        dest.writeString(this.infoJsonStr);
        dest.writeString(this.puid);
        dest.writeString(this.resid);
        dest.writeString(this.crc);
        dest.writeString(this.preview);
    }

    /**
     * Reads in exactly the writeToParcel order. Any non-zero byte becomes true for isfile.
     */
    protected AttCloudDiskFile(Parcel in) {
        this.fileId = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.downPath = in.readString();
        this.modtime = in.readString();
        this.size = in.readString();
        this.fileSize = in.readString();
        this.isfile = in.readByte() != 0;
        this.suffix = in.readString();
        this.parentPath = in.readString();
        this.author = in.readString();
        this.uid = in.readString();
        this.infoJsonStr = in.readString();
        this.puid = in.readString();
        this.resid = in.readString();
        this.crc = in.readString();
        this.preview = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
