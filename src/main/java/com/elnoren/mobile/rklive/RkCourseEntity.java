/*
 * Carries a course with its list of chapters as a Parcelable. Fields are read and written in
 * matching order, with the chapter list last. getCourseInfoEntity copies the course-level fields
 * into an RkCourseInfoEntity, the form that RkDownloadService receives and saves, and leaves out
 * the chapter list.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RkCourseEntity implements Parcelable {

    private int id;
    private String classify;
    private String courseName;
    private String coverImg;
    private String expiryTime;
    /**
     * Holds the count exactly as it was set. Nothing here keeps it in step with the size of
     * chapterList.
     */
    private int chapterCount;
    private String timeStamp;

    private List<RkChapterEntity> chapterList;

    /**
     * Reads fields in the order writeToParcel writes them. The chapter list is read into a new
     * ArrayList, and RkChapterEntity's class loader is passed so the chapter Parcelables can be
     * rebuilt.
     */
    public RkCourseEntity(Parcel in) {
        id = in.readInt();
        classify = in.readString();
        courseName = in.readString();
        coverImg = in.readString();
        expiryTime = in.readString();
        chapterCount = in.readInt();
        timeStamp = in.readString();
        chapterList = new ArrayList<>();
        in.readList(chapterList, RkChapterEntity.class.getClassLoader());
    }

    public RkCourseEntity() {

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
        // This must stay last to match the constructor, which reads the list after timeStamp.
        dest.writeList(chapterList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray forward to the named helpers. These call the Parcel
     * constructor or allocate an array of the given size with every slot null.
     */
    public static final Creator<RkCourseEntity> CREATOR = new Creator<RkCourseEntity>() {
        @Override
        public RkCourseEntity createFromParcel(Parcel source) {
            return parseCourse(source);
        }

        @Override
        public RkCourseEntity[] newArray(int size) {
            return newCourseArray(size);
        }

        public RkCourseEntity parseCourse(Parcel in) {
            return new RkCourseEntity(in);
        }

        public RkCourseEntity[] newCourseArray(int size) {
            return new RkCourseEntity[size];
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

    public List<RkChapterEntity> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<RkChapterEntity> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * Returns a new RkCourseInfoEntity with the seven shared fields copied. Its remainingTime,
     * share and puid are left unset, and the chapter list is not carried over.
     */
    public RkCourseInfoEntity getCourseInfoEntity() {
        RkCourseInfoEntity infoEntity = new RkCourseInfoEntity();
        infoEntity.setId(this.id);
        infoEntity.setClassify(this.classify);
        infoEntity.setCourseName(this.courseName);
        infoEntity.setCoverImg(this.coverImg);
        infoEntity.setExpiryTime(this.expiryTime);
        infoEntity.setChapterCount(this.chapterCount);
        infoEntity.setTimeStamp(this.timeStamp);
        return infoEntity;
    }
}
