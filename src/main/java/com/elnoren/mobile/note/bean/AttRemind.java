/*
 * Carries a reminder attachment across a Parcel, with the getters and setters as plain field
 * access. writeToParcel writes the id, the content, the three times and then the nested
 * RemindBean. The Parcel constructor reads them back in that same order, so the two methods must
 * always change together.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reminder.bean.RemindBean;

/**
 * Reminder attachment ("att_remind" of an Attachment, type 27). Times are milliseconds, as the
 * reminder store keeps them. remindId 0 means the reminder is not saved yet; remindBean then holds
 * the reminder to save (it is local and not sent to the server).
 */
public class AttRemind implements Parcelable {
    public static final Creator<AttRemind> CREATOR = new Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel in) {
            return new AttRemind(in);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };

    private long remindId;
    private String remindContent;
    private long creatTime;
    private long happenTime;
    private long remindTime;
    /**
     * transient only affects Java-style serialization, not parcelling: writeToParcel still writes
     * this bean. writeParcelable and readParcelable carry a null bean as null.
     */
    private transient RemindBean remindBean;

    public AttRemind() {
    }

    protected AttRemind(Parcel in) {
        // The long, string, long, long, long order here mirrors writeToParcel; reading one field
        // out of place shifts every field after it.
        remindId = in.readLong();
        remindContent = in.readString();
        creatTime = in.readLong();
        happenTime = in.readLong();
        remindTime = in.readLong();
        // RemindBean's class loader is passed so the Parcel can find that class's CREATOR when
        // rebuilding the nested bean.
        remindBean = in.readParcelable(RemindBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(remindId);
        dest.writeString(remindContent);
        dest.writeLong(creatTime);
        dest.writeLong(happenTime);
        dest.writeLong(remindTime);
        // flags is passed on so the nested bean is written under the same conditions as this
        // object.
        dest.writeParcelable(remindBean, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }
}
