/*
 * Flattens a red-packet card into a Parcel and rebuilds it: the protected constructor reads the
 * two strings back in the order writeToParcel writes them.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Red-packet card (attachment type 19): the packet's id and its title. Gson reads it from "att_red_packet"; it is
 * parcelled in attachments.
 */
public class AttRedPacket implements Parcelable {
    private String id;
    private String title;

    public AttRedPacket() {
    }

    /**
     * Reads id, then title. RedPacketForPay calls this first and then reads its params, so these
     * two reads must stay in step with writeToParcel or the subclass reads the wrong string as its
     * extra field.
     */
    protected AttRedPacket(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // 0, because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel source) {
            return new AttRedPacket(source);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}
