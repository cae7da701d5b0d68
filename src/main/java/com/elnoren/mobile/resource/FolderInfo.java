/*
 * Holds one folder entry's identifiers, display data and integer flags, and carries them between
 * Android components through a Parcel. The Parcel constructor reads the fifteen instance fields in
 * exactly the order writeToParcel writes them, so the two lists must change together. Equality and
 * hashing depend only on cfid, folderName and subsCount, so entries that differ in any other
 * field, such as pid or cpi, compare equal and share a hash.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderInfo implements Parcelable {
    public final static int IS_WEB_FOLDER = 0;//链接
     private int hasSubItem;//是否包含子单元  0、-1不包含  1包含。

    private long cfid;
    /**
     * Starts as a single space rather than null, so a freshly built instance that is written to a
     * parcel carries that space; reading from a parcel replaces it with whatever was stored.
     */
    private String isOpen = " ";
    private long pid;
    private String folderName;
    private int subsCount;
    private String uid;
    private String unitId;
    private String logopath;
    private String resurl;
    private int useClientTool;
    private int shareType;
    private int folderType;//1:pc单元
    private int isEmpty;//是否有子节点
    private String cpi;//云课包的cpi

    public FolderInfo() {
    }

    /**
     * Reads fields by position, not by name, and hasSubItem comes after useClientTool here even
     * though it is declared earlier, matching writeToParcel. A change in order or in read width,
     * such as readInt where a long was written, shifts every later field.
     */
    protected FolderInfo(Parcel in) {
        cfid = in.readLong();
        isOpen = in.readString();
        pid = in.readLong();
        folderName = in.readString();
        subsCount = in.readInt();
        uid = in.readString();
        unitId = in.readString();
        logopath = in.readString();
        resurl = in.readString();
        useClientTool = in.readInt();
        hasSubItem = in.readInt();
        shareType = in.readInt();
        folderType = in.readInt();
        isEmpty = in.readInt();
        cpi = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances; newArray only allocates an
     * array whose slots are all null.
     */
    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResurl() {
        return resurl;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getHasSubItem() {
        return hasSubItem;
    }

    public void setHasSubItem(int hasSubItem) {
        this.hasSubItem = hasSubItem;
    }


    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }


    public String getLogopath() {
        return logopath;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }


    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }


    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }
    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(int isEmpty) {
        this.isEmpty = isEmpty;
    }

    public String getCpi() {
        return cpi;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    /**
     * Compares cfid and subsCount by value and folderName with a null-safe equals, so two null
     * folder names count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FolderInfo that = (FolderInfo) o;

        if (cfid != that.cfid) return false;
        if (subsCount != that.subsCount) return false;
        return folderName != null ? folderName.equals(that.folderName) : that.folderName == null;

    }

    /**
     * Folds the 64-bit cfid into an int by XOR of its high and low halves, then mixes in
     * folderName and subsCount with the usual 31 multiplier. For example, cfid 0x100000002 gives
     * 0x100000003, which the int cast cuts to 3. It uses exactly the fields equals compares, so
     * equal objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = (int) (cfid ^ (cfid >>> 32));
        result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
        result = 31 * result + subsCount;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract with the Parcel constructor. flags is not used because no
     * nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cfid);
        dest.writeString(isOpen);
        dest.writeLong(pid);
        dest.writeString(folderName);
        dest.writeInt(subsCount);
        dest.writeString(uid);
        dest.writeString(unitId);
        dest.writeString(logopath);
        dest.writeString(resurl);
        dest.writeInt(useClientTool);
        dest.writeInt(hasSubItem);
        dest.writeInt(shareType);
        dest.writeInt(folderType);
        dest.writeInt(isEmpty);
        dest.writeString(cpi);
    }
}
