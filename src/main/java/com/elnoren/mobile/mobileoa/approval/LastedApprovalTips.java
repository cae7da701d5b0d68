/*
 * Pairs an unread count with the most recent approval summary and carries both through a Parcel.
 * The nested LastedApprovalInfo is written with writeParcelable and read back with its own class
 * loader.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.Parcel;
import android.os.Parcelable;

public class LastedApprovalTips implements Parcelable{
    public int lastedUnReadCount;
    public LastedApprovalInfo lastedApproveItem;

    public int getLastedUnReadCount() {
        return lastedUnReadCount;
    }

    public void setLastedUnReadCount(int lastedUnReadCount) {
        this.lastedUnReadCount = lastedUnReadCount;
    }

    public LastedApprovalInfo getLastedApproveItem() {
        return lastedApproveItem;
    }

    public void setLastedApproveItem(LastedApprovalInfo lastedApproveItem) {
        this.lastedApproveItem = lastedApproveItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastedUnReadCount);
        // writeParcelable records the item's class name before its fields, and it also accepts a
        // null item.
        dest.writeParcelable(this.lastedApproveItem, flags);
    }

    public LastedApprovalTips() {
    }

    protected LastedApprovalTips(Parcel in) {
        this.lastedUnReadCount = in.readInt();
        // LastedApprovalInfo's class loader is passed so the recorded class can be found and its
        // CREATOR used. A null written above reads back as null.
        this.lastedApproveItem = in.readParcelable(LastedApprovalInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<LastedApprovalTips> CREATOR = new Parcelable.Creator<LastedApprovalTips>() {
        @Override
        public LastedApprovalTips createFromParcel(Parcel source) {
            return new LastedApprovalTips(source);
        }

        @Override
        public LastedApprovalTips[] newArray(int size) {
            return new LastedApprovalTips[size];
        }
    };
}
