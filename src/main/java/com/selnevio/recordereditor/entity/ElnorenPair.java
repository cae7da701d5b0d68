/*
 * Wraps two strings as a mutable pair with public fields and makes it Parcelable, writing first
 * and then second.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 简单的键值对
 */

public class ElnorenPair implements Parcelable {

    public String first;
    public String second;

    public ElnorenPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Reads first before second, mirroring writeToParcel. Either value may be null because
     * writeString and readString carry nulls through.
     */
    protected ElnorenPair(Parcel in) {
        first = in.readString();
        second = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }

    /**
     * createFromParcel and newArray only delegate to the helper methods above them.
     */
    public static final Creator<ElnorenPair> CREATOR = new Creator<ElnorenPair>() {
        public ElnorenPair parseParcel(Parcel in) {
            return new ElnorenPair(in);
        }

        public ElnorenPair[] createArray(int size) {
            return new ElnorenPair[size];
        }

        @Override
        public ElnorenPair createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public ElnorenPair[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * 0 declares that the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
