/*
 * Holds one attached image's ids, its position in the list and two file locations, and passes
 * between screens as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: the three ints first, then the local and remote strings.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image attached to a reminder (a row of imageAttTable): its place in the reminder's image
 * list, its local file and its uploaded copy.
 */
public class AttImage implements Parcelable {
    private int imageId;
    private int reminderId;
    private int position;
    private String localUrl;
    private String romoteUrl;

    public AttImage() {
    }

    public AttImage(int imageId, int reminderId, int position, String localUrl, String romoteUrl) {
        this.imageId = imageId;
        this.reminderId = reminderId;
        this.position = position;
        this.localUrl = localUrl;
        this.romoteUrl = romoteUrl;
    }

    /**
     * The read order must match writeToParcel; swapping two reads would silently exchange values,
     * for example reminderId and position, since both are ints.
     */
    protected AttImage(Parcel in) {
        imageId = in.readInt();
        reminderId = in.readInt();
        position = in.readInt();
        localUrl = in.readString();
        romoteUrl = in.readString();
    }

    /**
     * Lets Parcel rebuild AttImage objects, including the typed list inside RemindBean.
     */
    public static final Creator<AttImage> CREATOR = new Creator<AttImage>() {
        @Override
        public AttImage createFromParcel(Parcel in) {
            return new AttImage(in);
        }

        @Override
        public AttImage[] newArray(int size) {
            return new AttImage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageId);
        dest.writeInt(reminderId);
        dest.writeInt(position);
        dest.writeString(localUrl);
        dest.writeString(romoteUrl);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRomoteUrl() {
        return romoteUrl;
    }

    public void setRomoteUrl(String romoteUrl) {
        this.romoteUrl = romoteUrl;
    }
}
