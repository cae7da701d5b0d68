/*
 * Describes one entry of a cloud-disk listing, either a file or a folder. It has an id, name,
 * suffix, size, download path, child count, icon, author, parent path, an emptiness flag and a
 * crc, and it moves between Android components as a Parcelable. Setters store values unchanged and
 * getters return them; nothing is derived. writeToParcel and the protected Parcel constructor
 * serialize the eighteen fields in one shared order: the two booleans as single bytes, fileNum as
 * an int, and the rest as strings. CREATOR hands parcels to that constructor, so the two lists
 * must stay in step or reads drift onto the wrong fields.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云盘文件类
 */
public class CloudDiskFile implements Parcelable {

    //文件id
    private String id;
    //文件名
    private String name;
    //文件类型
    private String suffix;
    //是否为文件（true：文件；false：文件夹）
    private boolean isfile;
    //最后修改时间
    private String modtime;
    //文件大小
    private String size;
    //下载路径
    private String downPath;
    //子文件数量
    private int fileNum;
    //图标
    private String icon;
    //上传者
    private String author;
    //信息的作者uid（作者）
    private String authorUID;
    /**
     * objectId and the lowercase objectid below are two separate fields with separate accessors.
     * Both are parceled, and setting one never changes the other.
     */
    private String objectId;

    /**
     * Independent of id. Each is set, read and parceled on its own.
     */
    private String fileId;;
    //文件上一级的路径
    private String parentPath;
    private String puid;
    //文件夹是否为空
    private boolean isempty;
    /**
     * Reached through getObjectid/setObjectid, not the getObjectId/setObjectId pair used for the
     * camelCase field above.
     */
    private String objectid;

    //文件crc值
    private String crc;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public CloudDiskFile() {

    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Defaults to false, so an instance built with the no-argument constructor reads as a folder
     * until setIsfile is called.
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    /**
     * Child count. It stays 0 unless set and is the only int field, written with writeInt.
     */
    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getAuthorUID() {
        return authorUID;
    }

    public void setAuthorUID(String authorUID) {
        this.authorUID = authorUID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Not computed from fileNum. Each flag or count holds whatever was last set, so the two are
     * independent.
     */
    public boolean isempty() {
        return isempty;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    /**
     * Android finds this static field by name. createFromParcel and newArray delegate to the
     * parseParcel and allocArray helpers.
     */
    public static final Creator<CloudDiskFile> CREATOR = new Creator<CloudDiskFile>() {
        public CloudDiskFile parseParcel(Parcel source) {
            return new CloudDiskFile(source);
        }

        public CloudDiskFile[] allocArray(int size) {
            return new CloudDiskFile[size];
        }

        @Override
        public CloudDiskFile createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public CloudDiskFile[] newArray(int size) {
            return allocArray(size);
        }
    };

    /**
     * Order is isfile byte, nine strings, fileNum int, three strings, isempty byte, then objectid
     * and crc. The constructor below must read the same types in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.modtime);
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.suffix);
        dest.writeString(this.downPath);
        dest.writeInt(this.fileNum);
        dest.writeString(this.icon);
        dest.writeString(this.author);
        dest.writeString(this.authorUID);
        dest.writeString(this.objectId);
        dest.writeString(this.id);
        dest.writeString(this.fileId);
        dest.writeString(this.puid);
        dest.writeString(this.parentPath);
        dest.writeByte(this.isempty ? (byte) 1 : (byte) 0);
        dest.writeString(this.objectid);
        dest.writeString(this.crc);
    }

    /**
     * Mirrors writeToParcel position by position. Any non-zero byte reads as true for isfile and
     * isempty.
     */
    protected CloudDiskFile(Parcel in) {
        this.isfile = in.readByte() != 0;
        this.modtime = in.readString();
        this.name = in.readString();
        this.size = in.readString();
        this.suffix = in.readString();
        this.downPath = in.readString();
        this.fileNum = in.readInt();
        this.icon = in.readString();
        this.author = in.readString();
        this.authorUID = in.readString();
        this.objectId = in.readString();
        this.id = in.readString();
        this.fileId = in.readString();
        this.puid = in.readString();
        this.parentPath = in.readString();
        this.isempty = in.readByte() != 0;
        this.objectid = in.readString();
        this.crc = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
