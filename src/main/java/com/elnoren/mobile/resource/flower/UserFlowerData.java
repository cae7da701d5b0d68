/*
 * Carries a user's flower counters as a Parcelable, so they can travel in Intents and Bundles. The
 * parcel constructor reads fields in the same order writeToParcel writes them: five ints, one
 * float, then two ints. Adding, removing or reordering a field means changing both methods
 * together. Otherwise values shift into the wrong fields after unparceling. CREATOR is what the
 * platform calls to rebuild single instances and arrays.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's flower counters: page views, notes and topics, followers, subscriptions, reading time
 * in minutes, and the rating shown beside the flower (stars, specials subscribed, specials made).
 */
public class UserFlowerData implements Parcelable {

    private int pv;
    private int note_topic_count;
    private int folowCount;
    private int subCount;
    private int readDuration;
    /**
     * The only float field, so it is the one written with writeFloat and read with readFloat,
     * between readDuration and mySpecialsSubCount.
     */
    private float myStarCount;
    private int mySpecialsSubCount;
    private int mySpecialCount;

    /**
     * No-arg constructor for filling through setters; every field starts at 0 until set.
     */
    public UserFlowerData() {
    }

    /**
     * Used only through CREATOR. Each read must match the type and position of the matching write
     * in writeToParcel.
     */
    protected UserFlowerData(Parcel in) {
        pv = in.readInt();
        note_topic_count = in.readInt();
        folowCount = in.readInt();
        subCount = in.readInt();
        readDuration = in.readInt();
        myStarCount = in.readFloat();
        mySpecialsSubCount = in.readInt();
        mySpecialCount = in.readInt();
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getNote_topic_count() {
        return note_topic_count;
    }

    public void setNote_topic_count(int note_topic_count) {
        this.note_topic_count = note_topic_count;
    }

    public int getFolowCount() {
        return folowCount;
    }

    public void setFolowCount(int folowCount) {
        this.folowCount = folowCount;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(int readDuration) {
        this.readDuration = readDuration;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the parcel constructor reads back; flags are not
        // used.
        dest.writeInt(pv);
        dest.writeInt(note_topic_count);
        dest.writeInt(folowCount);
        dest.writeInt(subCount);
        dest.writeInt(readDuration);
        dest.writeFloat(myStarCount);
        dest.writeInt(mySpecialsSubCount);
        dest.writeInt(mySpecialCount);
    }

    /**
     * The platform finds this field by its exact name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Creator<UserFlowerData> CREATOR = new Creator<UserFlowerData>() {
        @Override
        public UserFlowerData createFromParcel(Parcel in) {
            return new UserFlowerData(in);
        }

        @Override
        public UserFlowerData[] newArray(int size) {
            return new UserFlowerData[size];
        }
    };
}
