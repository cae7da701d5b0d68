/*
 * Holds one folder record (id, name, type, parent id, share type and an attached group) and lets
 * it travel between Android components as a Parcel. The protected Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR wraps that constructor so the
 * framework can rebuild single instances and arrays. The setters fill in a record built with the
 * no-argument constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题文件夹 实体类
 */
public class AttDataFolder implements Parcelable {
    private int folderId;
    private String folderName;
    private int folderType;
    /**
     * The parent id is a long while folderId is an int, so each goes through its own readLong or
     * readInt call; mixing the widths would shift every field read after it.
     */
    private long parentFid;
    private int shareType;
    private AttGroup groupInfo;

    public AttDataFolder() {
    }

    protected AttDataFolder(Parcel in) {
        folderId = in.readInt();
        folderName = in.readString();
        folderType = in.readInt();
        parentFid = in.readLong();
        shareType = in.readInt();
        // The group is read with AttGroup's class loader, and a null group written on the other
        // side comes back as null.
        groupInfo = (AttGroup)in.readParcelable(AttGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderId);
        dest.writeString(folderName);
        dest.writeInt(folderType);
        dest.writeLong(parentFid);
        dest.writeInt(shareType);
        dest.writeParcelable(groupInfo,flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttDataFolder> CREATOR = new Creator<AttDataFolder>() {
        @Override
        public AttDataFolder createFromParcel(Parcel in) {
            return new AttDataFolder(in);
        }

        @Override
        public AttDataFolder[] newArray(int size) {
            return new AttDataFolder[size];
        }
    };

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public long getParentFid() {
        return parentFid;
    }

    public void setParentFid(long parentFid) {
        this.parentFid = parentFid;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public AttGroup getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(AttGroup groupInfo) {
        this.groupInfo = groupInfo;
    }
}
