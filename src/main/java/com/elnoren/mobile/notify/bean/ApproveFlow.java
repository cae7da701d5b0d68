/*
 * Holds one step of an approval: a status code, two time values, a remark, a puid and the
 * ContactPersonInfo of the approver. It can be passed between Android components as a Parcelable.
 * A Parcel carries no field names, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order. The platform calls CREATOR to rebuild the object.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

public class ApproveFlow implements Parcelable {

    private int status;
    private long insertTime;
    private long updateTime;
    private String remark;
    private String puid;
    private ContactPersonInfo approveUser;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ContactPersonInfo getApproveUser() {
        return approveUser;
    }

    public void setApproveUser(ContactPersonInfo approveUser) {
        this.approveUser = approveUser;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public static final Creator<ApproveFlow> CREATOR = new Creator<ApproveFlow>() {
        @Override
        public ApproveFlow createFromParcel(Parcel source) {
            return new ApproveFlow(source);
        }

        @Override
        public ApproveFlow[] newArray(int size) {
            return new ApproveFlow[size];
        }
    };

    public ApproveFlow() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as status, insertTime, updateTime, approveUser, puid, remark, which
        // is not the declaration order. The Parcel constructor reads in exactly this order, so a
        // field added or moved here must be changed there too.
        dest.writeInt(this.status);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
        // writeParcelable also records the class of approveUser; a null approver is written as
        // null and read back as null.
        dest.writeParcelable(this.approveUser, flags);
        dest.writeString(this.puid);
        dest.writeString(this.remark);
    }

    protected ApproveFlow(Parcel in) {
        this.status = in.readInt();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
        // The loader of ContactPersonInfo is passed so the class named in the parcel can be found
        // when the object is rebuilt.
        this.approveUser = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.puid = in.readString();
        this.remark = in.readString();
    }
}
