/*
 * Holds one record with a user id, a log data string, a unique id and an insert time stored as a
 * long. It parcels these so the record can be passed between Android components. The three strings
 * come first and the long comes last.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IClassOption implements Parcelable {
    private String userId;
    private String logData;
    private String uniqueId;
    private long insertTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogData() {
        return logData;
    }

    public void setLogData(String logData) {
        this.logData = logData;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.logData);
        dest.writeString(this.uniqueId);
        // insertTime is written with writeLong and must be read with readLong. Reading it as an
        // int would take only four of its eight bytes and misalign any field added after it.
        dest.writeLong(this.insertTime);
    }

    public IClassOption() {
    }

    /**
     * The three strings come back in the order userId, logData, uniqueId. A string written as null
     * is read back as null.
     */
    protected IClassOption(Parcel in) {
        this.userId = in.readString();
        this.logData = in.readString();
        this.uniqueId = in.readString();
        this.insertTime = in.readLong();
    }

    public static final Parcelable.Creator<IClassOption> CREATOR = new Parcelable.Creator<IClassOption>() {
        @Override
        public IClassOption createFromParcel(Parcel source) {
            return new IClassOption(source);
        }

        @Override
        public IClassOption[] newArray(int size) {
            return new IClassOption[size];
        }
    };
}
