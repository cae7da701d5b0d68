/*
 * Holds four int counters under a string key. The Parcel constructor and writeToParcel move the
 * five fields in one fixed order, so an instance can pass through a Bundle and be rebuilt
 * unchanged.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The counters of one subscribed resource's flower, keyed by the resource's key: subscriptions,
 * praises, topics and reads.
 */
public class SubFlowerData implements Parcelable {

    /**
     * key is the only field that can be null. On an instance made with the no-argument
     * constructor, the four counts start at 0 until their setters run.
     */
    private String key;
    private int subCount;
    private int praiseCount;
    private int topicCount;
    private int readCount;

    public SubFlowerData() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: key first, then subCount,
     * praiseCount, topicCount and readCount. Swapping two int reads on only one side would
     * silently exchange their values.
     */
    protected SubFlowerData(Parcel in) {
        key = in.readString();
        subCount = in.readInt();
        praiseCount = in.readInt();
        topicCount = in.readInt();
        readCount = in.readInt();
    }

    /**
     * A field added to the class must be written here and read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(subCount);
        dest.writeInt(praiseCount);
        dest.writeInt(topicCount);
        dest.writeInt(readCount);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /** Parcelable, so a shelf hands the loaded flowers on to a folder in its arguments. */
    public static final Creator<SubFlowerData> CREATOR = new Creator<SubFlowerData>() {
        @Override
        public SubFlowerData createFromParcel(Parcel in) {
            return new SubFlowerData(in);
        }

        @Override
        public SubFlowerData[] newArray(int size) {
            // Only allocates the array, leaving every slot null.
            return new SubFlowerData[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
