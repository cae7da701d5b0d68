/*
 * Carries a circle id, a folder uuid string, a name and an attached group, and packs them into a
 * Parcel for passing between Android components. writeToParcel writes int, string, string,
 * parcelable, and the protected constructor reads them back in that same order, which CREATOR
 * relies on to rebuild instances.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题文件夹实体类
 */
public class AttTopicFolder implements Parcelable {
	private int circleId;
	private String folder_uuid;
	private String name;
	private AttGroup groupInfo;
	public AttTopicFolder(){
	}

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttGroup getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(AttGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Parcel values carry no field names, so reading out of order would put the uuid into name or
     * misread the group.
     */
    protected AttTopicFolder(Parcel in) {
        circleId = in.readInt();
        folder_uuid = in.readString();
        name = in.readString();
        groupInfo = (AttGroup)in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(circleId);
        dest.writeString(folder_uuid);
        dest.writeString(name);
        // A null groupInfo is written as a null marker and is read back as null.
        dest.writeParcelable(groupInfo,flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttTopicFolder> CREATOR = new Creator<AttTopicFolder>() {
        @Override
        public AttTopicFolder createFromParcel(Parcel in) {
            return new AttTopicFolder(in);
        }

        @Override
        public AttTopicFolder[] newArray(int size) {
            return new AttTopicFolder[size];
        }
    };


}
