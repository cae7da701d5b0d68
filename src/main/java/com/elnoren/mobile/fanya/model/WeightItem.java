/*
 * Describes one weight entry: a Proportion, a subtitle, a title and a list of Config entries,
 * parcelled in that order so that CourseWeight can hold a typed list of them. The nesting runs
 * from CourseWeight to WeightItem to Proportion and Config. Each level reads its children through
 * their own CREATOR or class loader.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WeightItem implements Parcelable {

    private Proportion proportion;
    private String subtitle;
    private String title;
    private List<Config> config;

    public Proportion getProportion() {
        return proportion;
    }

    public void setProportion(Proportion proportion) {
        this.proportion = proportion;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Config> getConfig() {
        return config;
    }

    public void setConfig(List<Config> config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Proportion is written with writeParcelable, which stores its class name. The Config
        // list uses writeTypedList, which stores only a count and each element's fields.
        dest.writeParcelable(this.proportion, flags);
        dest.writeString(this.subtitle);
        dest.writeString(this.title);
        dest.writeTypedList(this.config);
    }

    public WeightItem() {
    }

    protected WeightItem(Parcel in) {
        this.proportion = in.readParcelable(Proportion.class.getClassLoader());
        this.subtitle = in.readString();
        this.title = in.readString();
        // Config.CREATOR rebuilds each element. A list written as null is read back as null.
        this.config = in.createTypedArrayList(Config.CREATOR);
    }

    public static final Parcelable.Creator<WeightItem> CREATOR = new Parcelable.Creator<WeightItem>() {
        @Override
        public WeightItem createFromParcel(Parcel source) {
            return new WeightItem(source);
        }

        @Override
        public WeightItem[] newArray(int size) {
            return new WeightItem[size];
        }
    };
}
