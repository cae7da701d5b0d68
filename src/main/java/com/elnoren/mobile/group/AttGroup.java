/*
 * Describes a group by its ids, name, avatar list, creator and numeric fields, and lets it travel
 * in a Parcel. writeToParcel and the Parcel constructor handle the fields in the same fixed order,
 * and CREATOR hands each incoming parcel to that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The group a forwarded topic or folder belongs to.
 */
public class AttGroup implements Parcelable {
    private String id;
    private String bbsId;
    private String name;
    /**
     * Parcelled as a string list; a null list is restored as null, and any other list comes back
     * as a new ArrayList.
     */
    private List<String> avatars;
    private String creatorId;
    private String creatorName;
    /**
     * Stays 0 until set; the unit is whatever the setter's caller supplies, because nothing here
     * converts it.
     */
    private long createTime;
    private int deptId;

    public AttGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The int and the long are written at their exact widths, so the reader must call readLong and
     * readInt at the same positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.bbsId);
        dest.writeString(this.name);
        dest.writeStringList(this.avatars);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeLong(this.createTime);
        dest.writeInt(this.deptId);
    }

    /**
     * Reading out of order would shift every later value; after avatars in particular, a mismatch
     * would misread the list's length prefix.
     */
    protected AttGroup(Parcel in) {
        this.id = in.readString();
        this.bbsId = in.readString();
        this.name = in.readString();
        this.avatars = in.createStringArrayList();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.createTime = in.readLong();
        this.deptId = in.readInt();
    }

    /**
     * Lets Parcel and Intent extras rebuild an AttGroup; newArray only sizes an empty array.
     */
    public static final Creator<AttGroup> CREATOR = new Creator<AttGroup>() {
        @Override
        public AttGroup createFromParcel(Parcel source) {
            return new AttGroup(source);
        }

        @Override
        public AttGroup[] newArray(int size) {
            return new AttGroup[size];
        }
    };
}
