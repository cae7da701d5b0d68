/*
 * Wraps a list of clock-in records and a manager flag so both travel in one Parcel. The list is
 * written with writeTypedList and rebuilt with PunchRecord.CREATOR, so the order of the two writes
 * must match the order of the two reads.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PunchRecordListBean implements Parcelable {

    /**
     * wifi打卡记录
     */
    private List<PunchRecord> clockinList;
    /**
     * 是否管理员
     */
    private boolean isManager;

    public PunchRecordListBean(){

    }

    public List<PunchRecord> getClockinList() {
        return clockinList;
    }

    public void setClockinList(List<PunchRecord> clockinList) {
        this.clockinList = clockinList;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.clockinList);
        // The boolean goes as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.isManager ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PunchRecordListBean(Parcel in) {
        // A null list is written as size -1 and comes back as null, not as an empty list, while an
        // empty list comes back as an empty ArrayList.
        this.clockinList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.isManager = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PunchRecordListBean> CREATOR = new Parcelable.Creator<PunchRecordListBean>() {
        @Override
        public PunchRecordListBean createFromParcel(Parcel source) {
            return new PunchRecordListBean(source);
        }

        @Override
        public PunchRecordListBean[] newArray(int size) {
            return new PunchRecordListBean[size];
        }
    };
}
