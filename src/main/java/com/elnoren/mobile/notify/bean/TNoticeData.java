/*
 * Carries one bundle of notice data through Android Parcels: a Notices object, a list of top
 * notices, a list of folders, one mySendNotice and its mySendNoticeCount. Callers fill it with
 * setters or rebuild it from a Parcel via CREATOR. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and that order differs from the declaration order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class TNoticeData implements Parcelable{
    private Notices notices;
    private List<NoticeInfo> topNotices;
    private List<Folders> folders;
    private NoticeInfo mySendNotice;
    private int mySendNoticeCount;
    /**
     * Leaves every reference field null and the count at zero until the setters are called.
     */
    public TNoticeData() {
    }

    public int getMySendNoticeCount() {
        return mySendNoticeCount;
    }

    public void setMySendNoticeCount(int mySendNoticeCount) {
        this.mySendNoticeCount = mySendNoticeCount;
    }
    public NoticeInfo getMySendNotice(){
        return mySendNotice;
    }

    public void setMySendNotice(NoticeInfo mySendNotice) {
        this.mySendNotice = mySendNotice;
    }

    public void setNotices(Notices notices){
        this.notices = notices;
    }

    public Notices getNotices(){
        return notices;
    }

    public void setTopNotices(List<NoticeInfo> topNotices) {
        this.topNotices = topNotices;
    }

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    public void setFolders(List<Folders> folders){
        this.folders = folders;
    }

    public List<Folders> getFolders(){
        return folders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: notices, topNotices, mySendNotice, folders,
        // count. The constructor below must read in exactly this order, and a new field must be
        // added at the same spot in both places.
        dest.writeParcelable(this.notices, flags);
        // A null list is written as a -1 length, and createTypedArrayList turns that back into
        // null, so null survives the round trip.
        dest.writeTypedList(this.topNotices);
        dest.writeParcelable(this.mySendNotice, flags);
        dest.writeTypedList(this.folders);
        dest.writeInt(this.mySendNoticeCount);
    }

    /**
     * CREATOR calls this to rebuild an instance from a Parcel.
     */
    protected TNoticeData(Parcel in) {
        this.notices = in.readParcelable(Notices.class.getClassLoader());
        this.topNotices = in.createTypedArrayList(NoticeInfo.CREATOR);
        this.mySendNotice = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.folders = in.createTypedArrayList(Folders.CREATOR);
        this.mySendNoticeCount = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel the class, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<TNoticeData> CREATOR = new Creator<TNoticeData>() {
        @Override
        public TNoticeData createFromParcel(Parcel source) {
            return new TNoticeData(source);
        }

        @Override
        public TNoticeData[] newArray(int size) {
            return new TNoticeData[size];
        }
    };
}
