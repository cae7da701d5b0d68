/*
 * Holds one group's name, student count, id and type, and lets Android copy them through a Parcel.
 * The Parcel keeps no field names, so writeToParcel and the Parcel constructor must use the same
 * order: string, int, long, int. Parcel readers use CREATOR to rebuild instances, for example
 * createTypedArrayList in ClassManageInfo.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassManageGroup implements Parcelable {
    private String groupName;
    private int groupStudentCount;
    private long groupId;
    private int type;

    public ClassManageGroup() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering only one side
     * shifts every later value, so groupId would be read from the wrong bytes.
     */
    protected ClassManageGroup(Parcel in) {
        groupName = in.readString();
        groupStudentCount = in.readInt();
        groupId = in.readLong();
        type = in.readInt();
    }

    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel in) {
            return new ClassManageGroup(in);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(groupStudentCount);
        dest.writeLong(groupId);
        dest.writeInt(type);
    }
}
