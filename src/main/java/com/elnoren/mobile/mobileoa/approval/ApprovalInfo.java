/*
 * Holds one approval entry as parsed by Gson from the list and status responses, and carries it
 * across Android Parcels. Plain getters and setters expose every field. writeToParcel and the
 * Parcel constructor move the 17 fields in one fixed order, which is why the two must be kept in
 * step.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.Parcel;
import android.os.Parcelable;

public class ApprovalInfo implements Parcelable {
    
    /**
     * Sent with aprvTypeId to submitUpdate to mark an item read, and with aprvUserId to loadStatus
     * when it is refreshed.
     */
    private int aprvId;
    private int aprvTypeId;
    private String aprvType;
    private String applicantUserId;
    private String applicantName;
    private String aprvUserId;
    private String aprvUserName;
    private int sendStatus;
    /**
     * Set to true by the list screen after a successful read update. It also decides whether
     * opening the item lowers the unread counter.
     */
    private boolean readStatus;
    private long updatetime;
    private int aprvStatusTypeId;
    private String aprvStatusType;
    private String aprvSummary;
    private String taskFlag;
    private String currentUserId;
    /**
     * URL loaded into the web viewer when the item is tapped.
     */
    private String linkUrl;
    private String approveTitle;

    public int getAprvId() {
        return aprvId;
    }

    public void setAprvId(int aprvId) {
        this.aprvId = aprvId;
    }

    public int getAprvTypeId() {
        return aprvTypeId;
    }

    public void setAprvTypeId(int aprvTypeId) {
        this.aprvTypeId = aprvTypeId;
    }

    public String getAprvType() {
        return aprvType;
    }

    public void setAprvType(String aprvType) {
        this.aprvType = aprvType;
    }

    public String getApplicantUserId() {
        return applicantUserId;
    }

    public void setApplicantUserId(String applicantUserId) {
        this.applicantUserId = applicantUserId;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getAprvUserId() {
        return aprvUserId;
    }

    public void setAprvUserId(String aprvUserId) {
        this.aprvUserId = aprvUserId;
    }

    public String getAprvUserName() {
        return aprvUserName;
    }

    public void setAprvUserName(String aprvUserName) {
        this.aprvUserName = aprvUserName;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getAprvStatusTypeId() {
        return aprvStatusTypeId;
    }

    public void setAprvStatusTypeId(int aprvStatusTypeId) {
        this.aprvStatusTypeId = aprvStatusTypeId;
    }

    public String getAprvStatusType() {
        return aprvStatusType;
    }

    public void setAprvStatusType(String aprvStatusType) {
        this.aprvStatusType = aprvStatusType;
    }

    public String getAprvSummary() {
        return aprvSummary;
    }

    public void setAprvSummary(String aprvSummary) {
        this.aprvSummary = aprvSummary;
    }

    public String getTaskFlag() {
        return taskFlag;
    }

    public void setTaskFlag(String taskFlag) {
        this.taskFlag = taskFlag;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getApproveTitle() {
        return approveTitle;
    }

    public void setApproveTitle(String approveTitle) {
        this.approveTitle = approveTitle;
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every write here is matched by a read in ApprovalInfo(Parcel) in exactly the same order and
     * type. Adding, removing or reordering a field on one side only shifts every value read after
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.aprvId);
        dest.writeInt(this.aprvTypeId);
        dest.writeString(this.aprvType);
        dest.writeString(this.applicantUserId);
        dest.writeString(this.applicantName);
        dest.writeString(this.aprvUserId);
        dest.writeString(this.aprvUserName);
        dest.writeInt(this.sendStatus);
        // Parcel has no boolean writer, so the flag is written as byte 1 or 0.
        dest.writeByte(this.readStatus ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updatetime);
        dest.writeInt(this.aprvStatusTypeId);
        dest.writeString(this.aprvStatusType);
        dest.writeString(this.aprvSummary);
        dest.writeString(this.taskFlag);
        dest.writeString(this.currentUserId);
        dest.writeString(this.linkUrl);
        dest.writeString(this.approveTitle);
    }

    /**
     * No-arg constructor used by Gson and by callers building an item field by field.
     */
    public ApprovalInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Strings written as null come back
     * as null.
     */
    protected ApprovalInfo(Parcel in) {
        this.aprvId = in.readInt();
        this.aprvTypeId = in.readInt();
        this.aprvType = in.readString();
        this.applicantUserId = in.readString();
        this.applicantName = in.readString();
        this.aprvUserId = in.readString();
        this.aprvUserName = in.readString();
        this.sendStatus = in.readInt();
        // Any non-zero byte becomes true, which matches the 1 or 0 written above.
        this.readStatus = in.readByte() != 0;
        this.updatetime = in.readLong();
        this.aprvStatusTypeId = in.readInt();
        this.aprvStatusType = in.readString();
        this.aprvSummary = in.readString();
        this.taskFlag = in.readString();
        this.currentUserId = in.readString();
        this.linkUrl = in.readString();
        this.approveTitle = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild ApprovalInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ApprovalInfo> CREATOR = new Parcelable.Creator<ApprovalInfo>() {
        @Override
        public ApprovalInfo createFromParcel(Parcel source) {
            return new ApprovalInfo(source);
        }

        @Override
        public ApprovalInfo[] newArray(int size) {
            return new ApprovalInfo[size];
        }
    };
}
