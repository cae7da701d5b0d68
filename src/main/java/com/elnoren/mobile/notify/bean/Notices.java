/*
 * Moves one page of notices between screens as a Parcelable. The list goes through the parcel
 * element by element using NoticeInfo's own CREATOR, then the cursor follows as a long. Both
 * writer and reader keep that two-step order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * One page of a notice list: the notices and lastGetId, the cursor the next page request sends.
 */
public class Notices implements Parcelable {
    private List<NoticeInfo> list;
    private long lastGetId;

    public Notices() {
    }

    public List<NoticeInfo> getList() {
        return list;
    }

    public void setList(List<NoticeInfo> list) {
        this.list = list;
    }

    public long getLastGetId() {
        return lastGetId;
    }

    public void setLastGetId(long lastGetId) {
        this.lastGetId = lastGetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each NoticeInfo through its own
        // writeToParcel. A null list is written as count -1.
        dest.writeTypedList(this.list);
        dest.writeLong(this.lastGetId);
    }

    protected Notices(Parcel in) {
        // createTypedArrayList returns null when it reads count -1, so a null list survives the
        // trip as null rather than as an empty list.
        this.list = in.createTypedArrayList(NoticeInfo.CREATOR);
        this.lastGetId = in.readLong();
    }

    public static final Creator<Notices> CREATOR = new Creator<Notices>() {
        @Override
        public Notices createFromParcel(Parcel source) {
            return new Notices(source);
        }

        @Override
        public Notices[] newArray(int size) {
            return new Notices[size];
        }
    };
}
