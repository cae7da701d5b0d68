package com.elnoren.mobile.fanya.model;

/**
 * It adds data but no Parcel handling, so parcelling it writes only the base response fields and
 * data is lost.
 */
public class CourseWeightResponse extends CourseBaseResponse {
    private CourseWeight data;

    public CourseWeight getData() {
        return data;
    }

    public void setData(CourseWeight data) {
        this.data = data;
    }
}
