/*
 * Parcelable category bean that also implements IResourceInfo, so code working on resources in
 * general can handle it: mySiteId reports the category id and myResourceType its resource type.
 * The Parcel constructor reads the five fields in exactly the order writeToParcel writes them, so
 * adding or reordering a field must change both together.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

/**
 * A category of the content centre (news, video with resourceType 3, audio with 4). Screens pass
 * it as the "cata" extra.
 */
public class RssCataInfo implements Parcelable, IResourceInfo {
    /**
     * Android reads this static field to rebuild the object when the "cata" extra is unpacked.
     */
    public static final Creator<RssCataInfo> CREATOR = new Creator<RssCataInfo>() {
        @Override
        public RssCataInfo createFromParcel(Parcel in) {
            return new RssCataInfo(in);
        }

        @Override
        public RssCataInfo[] newArray(int size) {
            return new RssCataInfo[size];
        }
    };

    private String cataId;
    private String cataName;
    private String cover;
    private String intro;
    private int resourceType;

    /**
     * Leaves every string null and resourceType 0 until the setters are called.
     */
    public RssCataInfo() {
    }

    protected RssCataInfo(Parcel in) {
        cataId = in.readString();
        cataName = in.readString();
        cover = in.readString();
        intro = in.readString();
        resourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataId);
        dest.writeString(cataName);
        dest.writeString(cover);
        dest.writeString(intro);
        dest.writeInt(resourceType);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * For IResourceInfo callers, the category id serves as the site id.
     */
    @Override
    public String mySiteId() {
        return cataId;
    }

    /** A subscribed category can always be cancelled. */
    @Override
    public boolean canCancelSub() {
        return true;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }
}
