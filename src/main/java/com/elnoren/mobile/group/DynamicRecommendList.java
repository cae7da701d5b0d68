package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One strip of recommendations (people or groups, by type) inserted as a row in the dynamic
 * feed, whose rows are Parcelables. DynamicRecommend is not Parcelable, so only the type goes
 * into a parcel; the list comes back empty.
 */
public class DynamicRecommendList implements Parcelable {
    private int type;
    private List<DynamicRecommend> list = new ArrayList<>();

    public DynamicRecommendList() {
    }

    protected DynamicRecommendList(Parcel in) {
        type = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DynamicRecommend> getList() {
        return list;
    }

    public void setList(List<DynamicRecommend> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel source) {
            return new DynamicRecommendList(source);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };
}
