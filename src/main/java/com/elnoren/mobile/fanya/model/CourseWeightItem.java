/*
 * Pairs an int itemType with a FlagConfig and a WeightItem, the same types that CourseWeight
 * holds, and parcels all three as one row. The class does not check itemType against which object
 * is set, so either object may be null.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseWeightItem implements Parcelable {
    private int itemType;
    private FlagConfig flagConfig;
    private WeightItem weightItem;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public void setFlagConfig(FlagConfig flagConfig) {
        this.flagConfig = flagConfig;
    }

    public WeightItem getWeightItem() {
        return weightItem;
    }

    public void setWeightItem(WeightItem weightItem) {
        this.weightItem = weightItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        // writeParcelable writes a null marker for a null value. A row holding only one of the two
        // objects therefore round-trips with the other still null.
        dest.writeParcelable(this.flagConfig, flags);
        dest.writeParcelable(this.weightItem, flags);
    }

    public CourseWeightItem() {
    }

    protected CourseWeightItem(Parcel in) {
        this.itemType = in.readInt();
        // Each nested object is read with its own class's loader, in the order written: flagConfig
        // first, then weightItem.
        this.flagConfig = in.readParcelable(FlagConfig.class.getClassLoader());
        this.weightItem = in.readParcelable(WeightItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseWeightItem> CREATOR = new Parcelable.Creator<CourseWeightItem>() {
        @Override
        public CourseWeightItem createFromParcel(Parcel source) {
            return new CourseWeightItem(source);
        }

        @Override
        public CourseWeightItem[] newArray(int size) {
            return new CourseWeightItem[size];
        }
    };
}
