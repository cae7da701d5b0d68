/*
 * Holds a short summary of one approval (applicant, title, status and type, plus an insert time)
 * with public fields and matching accessors. It is Parcelable so that it can travel inside
 * LastedApprovalTips. writeToParcel and the Parcel constructor must handle the six fields in the
 * same order.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.Parcel;
import android.os.Parcelable;

public class LastedApprovalInfo implements Parcelable {

    public String applicantName;
    public String approveTitle;
    public String aprvStatusType;
    public int aprvStatusTypeId;
    public String aprvType;
    /**
     * Kept as a long and written with writeLong, so it must be read back with readLong.
     */
    public long inserttime;

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getApproveTitle() {
        return approveTitle;
    }

    public void setApproveTitle(String approveTitle) {
        this.approveTitle = approveTitle;
    }

    public String getAprvStatusType() {
        return aprvStatusType;
    }

    public void setAprvStatusType(String aprvStatusType) {
        this.aprvStatusType = aprvStatusType;
    }

    public int getAprvStatusTypeId() {
        return aprvStatusTypeId;
    }

    public void setAprvStatusTypeId(int aprvStatusTypeId) {
        this.aprvStatusTypeId = aprvStatusTypeId;
    }

    public String getAprvType() {
        return aprvType;
    }

    public void setAprvType(String aprvType) {
        this.aprvType = aprvType;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is applicantName, approveTitle, aprvStatusType, aprvStatusTypeId, aprvType
     * and inserttime, and the Parcel constructor reads them in that exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.applicantName);
        dest.writeString(this.approveTitle);
        dest.writeString(this.aprvStatusType);
        dest.writeInt(this.aprvStatusTypeId);
        dest.writeString(this.aprvType);
        dest.writeLong(this.inserttime);
    }

    public LastedApprovalInfo() {
    }

    /**
     * Mirrors writeToParcel field for field. Changing one side alone misaligns every later value.
     */
    protected LastedApprovalInfo(Parcel in) {
        this.applicantName = in.readString();
        this.approveTitle = in.readString();
        this.aprvStatusType = in.readString();
        this.aprvStatusTypeId = in.readInt();
        this.aprvType = in.readString();
        this.inserttime = in.readLong();
    }

    /**
     * Used by Parcel.readParcelable in LastedApprovalTips to rebuild the nested item.
     */
    public static final Parcelable.Creator<LastedApprovalInfo> CREATOR = new Parcelable.Creator<LastedApprovalInfo>() {
        @Override
        public LastedApprovalInfo createFromParcel(Parcel source) {
            return new LastedApprovalInfo(source);
        }

        @Override
        public LastedApprovalInfo[] newArray(int size) {
            return new LastedApprovalInfo[size];
        }
    };
}
