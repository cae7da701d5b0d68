/*
 * Describes one cloud disk entry, either a file or a folder, and moves it between Android
 * components as a Parcel. Seventeen fields are written in a fixed order by writeToParcel and read
 * in that same order by the Parcel constructor. That order differs from the declaration order, so
 * edits must follow the write sequence, not the field list. The share info and parent folder are
 * nested Parcelables. The parent folder, being another CloudDiskFile1, carries its own parent
 * folder, so a whole ancestor chain travels with one entry. The three transient fields hold
 * in-memory tree links and a downUrl string, and none of them is parcelled.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudDiskFile1 implements Parcelable {
    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            return new CloudDiskFile1(in);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };
    private String puid;
    /**
     * Size is kept as a string exactly as supplied, not as a number, so no arithmetic or unit
     * conversion happens here.
     */
    private String size;
    private boolean isempty;
    private String uploadData;
    private String crc;
    private boolean isfile;
    private String name;
    private String resid;
    private String objectId;
    private String parentPath;
    private String suffix;
    private String thumbnail;
    private String preview;
    private String restype;
    private FolderShare shareInfo;
    /**
     * Parcelled recursively: writing an entry writes this folder, which writes its own
     * parentFolder, and so on until a null is reached.
     */
    private CloudDiskFile1 parentFolder;
    private String local_path;

    /**
     * writeToParcel and the Parcel constructor skip the transient fields. After a round trip,
     * parent, subList and downUrl are null and the receiver must set them again.
     */
    private transient CloudDiskFile1 parent;
    private transient List<CloudDiskFile1> subList;
    private transient String downUrl;

    public CloudDiskFile1 getParent() {
        return parent;
    }

    public void setParent(CloudDiskFile1 parent) {
        this.parent = parent;
    }

    public List<CloudDiskFile1> getSubList() {
        return subList;
    }

    public void setSubList(List<CloudDiskFile1> subList) {
        this.subList = subList;
    }

    public boolean isIsempty() {
        return isempty;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUploadData() {
        return uploadData;
    }

    public void setUploadData(String uploadData) {
        this.uploadData = uploadData;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public CloudDiskFile1 getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(CloudDiskFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.size);
        dest.writeString(this.uploadData);
        dest.writeString(this.crc);
        // Booleans are stored as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.isfile ? 1 : 0));
        dest.writeString(this.name);
        dest.writeString(this.resid);
        dest.writeString(this.objectId);
        dest.writeString(this.parentPath);
        // isempty is written here, after parentPath, not next to isfile, and the constructor reads
        // it at the same position. Moving only one of the two calls would shift every later value.
        dest.writeByte((byte) (this.isempty ? 1 : 0));
        dest.writeString(this.suffix);
        dest.writeString(this.thumbnail);
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeParcelable(this.parentFolder, flags);
        dest.writeString(this.local_path);
        // preview and restype come last, after local_path. Appending fields at the end keeps
        // earlier positions unchanged, but the constructor must append its reads in the same
        // order.
        dest.writeString(this.preview);
        dest.writeString(this.restype);
    }

    public CloudDiskFile1() {
    }

    protected CloudDiskFile1(Parcel in) {
        this.puid = in.readString();
        this.size = in.readString();
        this.uploadData = in.readString();
        this.crc = in.readString();
        this.isfile = in.readByte() != 0;
        this.name = in.readString();
        this.resid = in.readString();
        this.objectId = in.readString();
        this.parentPath = in.readString();
        this.isempty = in.readByte() != 0;
        this.suffix = in.readString();
        this.thumbnail = in.readString();
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        // CloudDiskFile1's own class loader resolves the nested parent folder, which is built by
        // this same constructor.
        this.parentFolder = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        this.local_path = in.readString();
        this.preview = in.readString();
        this.restype = in.readString();
    }

    /**
     * Three folder kinds declared alongside the bean. The enum is not part of the parcel layout.
     */
    public enum FOLDER_TYPE {
        RES_TYPE_YUNPAN_FOLDER,
        RES_TYPE_YUNPAN_SHARED_RWFOLDER,
        SHARE_FOLDER_RW;
    }
}
