package com.elnoren.mobile.resource;

/**
 * The subscription count of one recommended resource, keyed by its course id (the resource's key).
 */
public class RecommendSubscripData {

    private String mooc_courseId;
    private int subCount;

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public void setMooc_courseId(String mooc_courseId) {
        this.mooc_courseId = mooc_courseId;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }
}
