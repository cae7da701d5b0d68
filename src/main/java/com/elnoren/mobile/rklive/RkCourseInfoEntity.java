/*
 * Carries course-level information without chapters as a Parcelable. RkDownloadService keeps one
 * per course id and stores it through RkCourseDao. Compared with RkCourseEntity it adds
 * remainingTime, share and puid, and the service fills in share, puid and timeStamp before each
 * save. The Parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程信息
 */
public class RkCourseInfoEntity implements Parcelable {

    private int id;
    private String classify;
    private String courseName;
    private String coverImg;
    private String expiryTime;
    private int chapterCount;
    private String timeStamp;
    /**
     * RkCourseEntity.getCourseInfoEntity does not copy this field, so it stays null unless it is
     * set directly or read from a Parcel.
     */
    private String remainingTime;
    /**
     * Each time the service saves this entity, it overwrites share with its per-course value and
     * puid with the current account's puid.
     */
    private String share;
    private String puid;

    public RkCourseInfoEntity() {

    }

    /**
     * Reads the ten fields in exactly the order writeToParcel writes them. A new field has to be
     * added at the same position in both.
     */
    public RkCourseInfoEntity(Parcel in) {
        id = in.readInt();
        classify = in.readString();
        courseName = in.readString();
        coverImg = in.readString();
        expiryTime = in.readString();
        chapterCount = in.readInt();
        timeStamp = in.readString();
        remainingTime = in.readString();
        share = in.readString();
        puid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(classify);
        dest.writeString(courseName);
        dest.writeString(coverImg);
        dest.writeString(expiryTime);
        dest.writeInt(chapterCount);
        dest.writeString(timeStamp);
        dest.writeString(remainingTime);
        dest.writeString(share);
        dest.writeString(puid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel goes through parseCourseInfo to the Parcel constructor. newArray returns an
     * array of the given size with every slot null.
     */
    public static final Creator<RkCourseInfoEntity> CREATOR = new Creator<RkCourseInfoEntity>() {

        @Override
        public RkCourseInfoEntity createFromParcel(Parcel source) {
            return parseCourseInfo(source);
        }

        @Override
        public RkCourseInfoEntity[] newArray(int size) {
            return newCourseInfoArray(size);
        }

        public RkCourseInfoEntity parseCourseInfo(Parcel in) {
            return new RkCourseInfoEntity(in);
        }

        public RkCourseInfoEntity[] newCourseInfoArray(int size) {
            return new RkCourseInfoEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
