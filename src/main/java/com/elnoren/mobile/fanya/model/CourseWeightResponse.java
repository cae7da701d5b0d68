/*
 * Adds a CourseWeight payload to the shared response fields and parcels it after them.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The base response fields go first in its parcel, then data.
 */
public class CourseWeightResponse extends CourseBaseResponse {
    private CourseWeight data;

    public CourseWeight getData() {
        return data;
    }

    public void setData(CourseWeight data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calling super first puts msg, errorMsg, result and status ahead of data. The protected
        // constructor relies on this, since it calls super(in) before readParcelable; writing data
        // first would make the base reader take its bytes as msg.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CourseWeightResponse() {
    }

    protected CourseWeightResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(CourseWeight.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseWeightResponse> CREATOR = new Parcelable.Creator<CourseWeightResponse>() {
        @Override
        public CourseWeightResponse createFromParcel(Parcel source) {
            return new CourseWeightResponse(source);
        }

        @Override
        public CourseWeightResponse[] newArray(int size) {
            return new CourseWeightResponse[size];
        }
    };
}
