/*
 * Holds the status fields of a live stream and carries them between components as a Parcelable.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them, and
 * CREATOR builds new instances through that constructor. equalsStatus compares only three of the
 * six fields.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveStatus implements Parcelable {
    private int ifreview;
    private String vdoid;
    private int reviewCount;
    /**
     * -1 marks a status that has not been set; the Parcel constructor overwrites it with the
     * written value.
     */
    private int livestatus = -1;
    private String streamName;
    private String liveId;

    public LiveStatus() {

    }

    /**
     * The read order must match writeToParcel field for field; swapping two reads of the same type
     * would put values into the wrong fields without any error.
     */
    protected LiveStatus(Parcel in) {
        ifreview = in.readInt();
        vdoid = in.readString();
        reviewCount = in.readInt();
        livestatus = in.readInt();
        streamName = in.readString();
        liveId = in.readString();
    }

    /**
     * Ignores vdoid, streamName and liveId, so statuses for different streams count as equal when
     * ifreview, reviewCount and livestatus match; a null argument gives false.
     */
    public boolean equalsStatus(LiveStatus status) {
        if (status == null) {
            return false;
        } else {
            return getIfreview() == status.getIfreview() && getReviewCount() == status.getReviewCount() && getLivestatus() == status.getLivestatus();
        }
    }

    public int getIfreview() {
        return ifreview;
    }

    public void setIfreview(int ifreview) {
        this.ifreview = ifreview;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Android looks up a static field named exactly CREATOR to rebuild instances; both interface
     * methods delegate to the helper methods above them.
     */
    public static final Parcelable.Creator<LiveStatus> CREATOR = new Parcelable.Creator<LiveStatus>() {
        public LiveStatus createStatus(Parcel parcel) {
            return new LiveStatus(parcel);
        }

        public LiveStatus[] newStatusArray(int size) {
            return new LiveStatus[size];
        }

        @Override
        public LiveStatus createFromParcel(Parcel source) {
            return createStatus(source);
        }

        @Override
        public LiveStatus[] newArray(int size) {
            return newStatusArray(size);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ifreview);
        dest.writeString(vdoid);
        dest.writeInt(reviewCount);
        dest.writeInt(livestatus);
        dest.writeString(streamName);
        dest.writeString(liveId);
    }

}
