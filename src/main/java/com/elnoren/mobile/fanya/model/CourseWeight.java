/*
 * Groups one FlagConfig with a list of WeightItem entries and parcels both; CourseWeightResponse
 * carries it as its payload. The FlagConfig goes through writeParcelable, which also records its
 * class name. The list goes through writeTypedList, which records only a count and relies on
 * WeightItem.CREATOR when read back.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseWeight implements Parcelable {

    private FlagConfig flagConfig;
    private List<WeightItem> list;

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public void setFlagConfig(FlagConfig flagConfig) {
        this.flagConfig = flagConfig;
    }

    public List<WeightItem> getList() {
        return list;
    }

    public void setList(List<WeightItem> list) {
        this.list = list;
    }

    public CourseWeight() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.flagConfig, flags);
        dest.writeTypedList(this.list);
    }

    protected CourseWeight(Parcel in) {
        // readParcelable needs a class loader that can find FlagConfig. A flagConfig that was null
        // when written is read back as null.
        this.flagConfig = in.readParcelable(FlagConfig.class.getClassLoader());
        this.list = in.createTypedArrayList(WeightItem.CREATOR);
    }

    public static final Parcelable.Creator<CourseWeight> CREATOR = new Parcelable.Creator<CourseWeight>() {
        @Override
        public CourseWeight createFromParcel(Parcel source) {
            return new CourseWeight(source);
        }

        @Override
        public CourseWeight[] newArray(int size) {
            return new CourseWeight[size];
        }
    };
}
