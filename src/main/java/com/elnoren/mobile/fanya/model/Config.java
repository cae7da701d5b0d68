/*
 * Describes one configuration entry with a title, an int value, a key and an index, and parcels
 * those four fields so that WeightItem can carry a typed list of them. Writing and reading share
 * the order title, value, key, index.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {

    private String title;
    private int value;
    private String key;
    private int index;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Config() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel has no field tags, so this order must match the protected constructor below. If
     * value and key were swapped here only, the reader would take the start of the key string's
     * bytes as the int value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.value);
        dest.writeString(this.key);
        dest.writeInt(this.index);
    }

    protected Config(Parcel in) {
        this.title = in.readString();
        this.value = in.readInt();
        this.key = in.readString();
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
