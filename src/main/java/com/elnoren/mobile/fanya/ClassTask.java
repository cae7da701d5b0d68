package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class activity (task) as the teacher's activity list sends it; it joins its group by planId.
 */
public class ClassTask implements Parcelable {

    private long aid;
    private int activeType;
    private int activityTranMode;
    private int status;
    private int ifReview;
    private int resourceType;
    private long planId;
    private String title;
    private String logo;
    private String typeTitle;
    private String tjTitle;
    private String startends;
    private String qrCodeTransfer;
    private String extraInfo;

    public ClassTask() {
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getActivityTranMode() {
        return activityTranMode;
    }

    public void setActivityTranMode(int activityTranMode) {
        this.activityTranMode = activityTranMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public String getStartends() {
        return startends;
    }

    public void setStartends(String startends) {
        this.startends = startends;
    }

    public String getQrCodeTransfer() {
        return qrCodeTransfer;
    }

    public void setQrCodeTransfer(String qrCodeTransfer) {
        this.qrCodeTransfer = qrCodeTransfer;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    protected ClassTask(Parcel in) {
        aid = in.readLong();
        activeType = in.readInt();
        activityTranMode = in.readInt();
        status = in.readInt();
        ifReview = in.readInt();
        resourceType = in.readInt();
        planId = in.readLong();
        title = in.readString();
        logo = in.readString();
        typeTitle = in.readString();
        tjTitle = in.readString();
        startends = in.readString();
        qrCodeTransfer = in.readString();
        extraInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aid);
        dest.writeInt(activeType);
        dest.writeInt(activityTranMode);
        dest.writeInt(status);
        dest.writeInt(ifReview);
        dest.writeInt(resourceType);
        dest.writeLong(planId);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeString(typeTitle);
        dest.writeString(tjTitle);
        dest.writeString(startends);
        dest.writeString(qrCodeTransfer);
        dest.writeString(extraInfo);
    }

    public static final Creator<ClassTask> CREATOR = new Creator<ClassTask>() {
        @Override
        public ClassTask createFromParcel(Parcel in) {
            return new ClassTask(in);
        }

        @Override
        public ClassTask[] newArray(int size) {
            return new ClassTask[size];
        }
    };
}
