/*
 * Holds a stream name, vdoid and liveId together as one key that can be passed between Android
 * components through a Parcel. Equality and hashing treat any value that StringUtils.isEmpty flags
 * as "", so such values match each other. The three fields are plain mutable properties with no
 * checks on what is set.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils;

public class LiveId implements Parcelable {
    private String streamName;
    private String vdoid;
    private String liveId;

    public LiveId() {

    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this test and returns false. An instance of a subclass passes it
        // and is compared field by field.
        if (o instanceof LiveId) {
            String streamName1 = getStreamName();
            // Each side is mapped to "" when empty, so a null field on one object and an empty
            // field on the other still count as equal.
            streamName1 = StringUtils.isEmpty(streamName1) ? "" : streamName1;
            String streamName2 = ((LiveId) o).getStreamName();
            streamName2 = StringUtils.isEmpty(streamName2) ? "" : streamName2;
            boolean streamNameIsEq = StringUtils.isEqual(streamName1, streamName2);

            String vdoid1 = getVdoid();
            vdoid1 = StringUtils.isEmpty(vdoid1) ? "" : vdoid1;
            String vdoid2 = ((LiveId) o).getVdoid();
            vdoid2 = StringUtils.isEmpty(vdoid2) ? "" : vdoid2;
            boolean vdoidIsEq = StringUtils.isEqual(vdoid1, vdoid2);

            String liveId1 = getLiveId();
            liveId1 = StringUtils.isEmpty(liveId1) ? "" : liveId1;
            String liveId2 = ((LiveId) o).getLiveId();
            liveId2 = StringUtils.isEmpty(liveId2) ? "" : liveId2;
            boolean liveIdIsEq = StringUtils.isEqual(liveId1, liveId2);
            // All three fields must match. Unlike hashCode, liveId is compared here even when
            // vdoid is empty.
            return streamNameIsEq && vdoidIsEq && liveIdIsEq;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The three field hashes are summed. For example, streamName "a" gives 97, a null vdoid
        // gives 0, and liveId "b" is then ignored, so the result is 97.
        int streamNamecode = StringUtils.isEmpty(streamName) ? 0 : streamName.hashCode();
        int vdoidCode = StringUtils.isEmpty(vdoid) ? 0 : vdoid.hashCode();
        // liveId only counts when vdoid is set
        int liveIdCode = StringUtils.isEmpty(vdoid) || StringUtils.isEmpty(liveId) ? 0 : liveId.hashCode();
        // This stays consistent with equals. Equal objects have matching vdoid, so either both
        // skip liveId or both add the same liveId hash.
        return streamNamecode + vdoidCode + liveIdCode;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Swapping either side would
     * put values into the wrong fields.
     */
    protected LiveId(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild LiveId objects and arrays from
     * a Parcel.
     */
    public static final Creator<LiveId> CREATOR = new Creator<LiveId>() {
        @Override
        public LiveId createFromParcel(Parcel in) {
            return new LiveId(in);
        }

        @Override
        public LiveId[] newArray(int size) {
            return new LiveId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay in step with the Parcel constructor.
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(liveId);
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
