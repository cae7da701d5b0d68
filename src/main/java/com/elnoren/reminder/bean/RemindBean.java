/*
 * Carries a reminder between the database, the screens and intent results; every field is public
 * and also has a getter and a setter. The times are boxed Longs, so any of them may be null. The
 * Parcel format keeps that null by using writeValue, and it writes a 0/1 marker before the image
 * list so that a null list comes back null.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A reminder (a row of RemindTable): when it was made (creatTime, its key across devices), the
 * time of the event and of the alert, its text, whether it was read, the note it belongs to
 * (noteJsonString), whether to notify, and the images picked for it.
 */
public class RemindBean implements Parcelable {
    public int id;
    /**
     * The times are boxed so that a missing time survives a parcel round trip, and the detail
     * screen checks happenTime for null before formatting it.
     */
    public Long creatTime;
    public Long happenTime;
    public Long remindTime;
    public String remindContent;
    /**
     * In the shown code, isRead and needNoti are set only to 0 or 1.
     */
    public int isRead;
    public String noteJsonString;
    public int needNoti;
    public List<AttImage> localImgs;

    public RemindBean() {
    }

    /**
     * This constructor leaves noteJsonString and localImgs null and needNoti 0; set them
     * afterwards, as AddRemindActivity does with needNoti.
     */
    public RemindBean(int id, Long creatTime, Long happenTime, Long remindTime, String remindContent, int isRead) {
        this.id = id;
        this.creatTime = creatTime;
        this.happenTime = happenTime;
        this.remindTime = remindTime;
        this.remindContent = remindContent;
        this.isRead = isRead;
    }

    protected RemindBean(Parcel in) {
        id = in.readInt();
        // readValue with Long's class loader returns a Long or null, matching writeValue in
        // writeToParcel.
        creatTime = (Long) in.readValue(Long.class.getClassLoader());
        happenTime = (Long) in.readValue(Long.class.getClassLoader());
        remindTime = (Long) in.readValue(Long.class.getClassLoader());
        remindContent = in.readString();
        isRead = in.readInt();
        noteJsonString = in.readString();
        needNoti = in.readInt();
        // The marker is 1 when a typed list of AttImage follows; with 0, localImgs stays null.
        if (in.readInt() == 1) {
            localImgs = new ArrayList<>();
            in.readTypedList(localImgs, AttImage.CREATOR);
        }
    }

    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel in) {
            return new RemindBean(in);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay in step with the Parcel constructor: id, the three times, the
        // text, the read flag, the note JSON, the notify flag, the list marker, then the list.
        dest.writeInt(id);
        dest.writeValue(creatTime);
        dest.writeValue(happenTime);
        dest.writeValue(remindTime);
        dest.writeString(remindContent);
        dest.writeInt(isRead);
        dest.writeString(noteJsonString);
        dest.writeInt(needNoti);
        // A null list writes only the 0; an empty list writes 1 and an empty typed list, so it
        // comes back as an empty list.
        dest.writeInt(localImgs == null ? 0 : 1);
        if (localImgs != null) {
            dest.writeTypedList(localImgs);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public Long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(Long happenTime) {
        this.happenTime = happenTime;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getNoteJsonString() {
        return noteJsonString;
    }

    public void setNoteJsonString(String noteJsonString) {
        this.noteJsonString = noteJsonString;
    }

    public int getNeedNoti() {
        return needNoti;
    }

    public void setNeedNoti(int needNoti) {
        this.needNoti = needNoti;
    }

    public List<AttImage> getLocalImgs() {
        return localImgs;
    }

    public void setLocalImgs(List<AttImage> localImgs) {
        this.localImgs = localImgs;
    }
}
