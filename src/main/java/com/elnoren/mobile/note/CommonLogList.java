/*
 * Bundles a list of CommonLog entries with four strings and an int type into one Parcelable.
 * writeToParcel and the Parcel constructor mirror each other field for field. The nested entries
 * are rebuilt through CommonLog.CREATOR, so a change to the parcel layout of either class must be
 * matched on the write and read sides of both.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** 常用记录列表实体类*/
public class CommonLogList implements Parcelable {
    /**
     * May be null. writeTypedList then writes a null marker, and createTypedArrayList returns null
     * for it.
     */
    private java.util.List<CommonLog> groupList; //分组list
    private String logListMethod; //获取记录列表协议路径
    private String managerMethod; //管理分组信息协议路径
    private String noteSyncMethod; //同步协议路径
    private String other; //扩展
    private int type; //类型

    public CommonLogList() {

    }

    public List<CommonLog> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<CommonLog> groupList) {
        this.groupList = groupList;
    }

    public String getLogListMethod() {
        return logListMethod;
    }

    public void setLogListMethod(String logListMethod) {
        this.logListMethod = logListMethod;
    }

    public String getManagerMethod() {
        return managerMethod;
    }

    public void setManagerMethod(String managerMethod) {
        this.managerMethod = managerMethod;
    }

    public String getNoteSyncMethod() {
        return noteSyncMethod;
    }

    public void setNoteSyncMethod(String noteSyncMethod) {
        this.noteSyncMethod = noteSyncMethod;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeTypedList(groupList);
        out.writeString(logListMethod);
        out.writeString(managerMethod);
        out.writeString(noteSyncMethod);
        out.writeString(other);
        out.writeInt(type);
    }

    protected CommonLogList(Parcel in) {
        // Must stay the first read, matching the first write, or every later field is read from
        // the wrong place.
        groupList = in.createTypedArrayList(CommonLog.CREATOR);
        logListMethod = in.readString();
        managerMethod = in.readString();
        noteSyncMethod = in.readString();
        other = in.readString();
        type = in.readInt();
    }

    public static final Parcelable.Creator<CommonLogList> CREATOR = new Parcelable.Creator<CommonLogList>() {
        @Override
        public CommonLogList createFromParcel(Parcel source) {
            return new CommonLogList(source);
        }

        @Override
        public CommonLogList[] newArray(int size) {
            return new CommonLogList[size];
        }
    };
}
