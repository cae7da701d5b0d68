/*
 * Holds one chapter of a course together with its download and unzip state, and passes it between
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the same fields in
 * the same order, with each boolean sent as a single byte, so a new field must go into both at the
 * same position. getTag joins the course id and the chapter id into the key that RkDownloadService
 * uses for its maps and task tags. equals and hashCode stay consistent with that key by comparing
 * only those two ids.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

public class RkChapterEntity implements Parcelable {

    /**
     * Initial value of downloadStatus. Once RkDownloadService saves a chapter, that field instead
     * holds the ordinal of the download library's status for the task.
     */
    public static final int DOWNLOAD_STATUS_NOT_SET = -1;  // 默认不设置状态
    /**
     * Values for isStartDownload. CANCEL_DOWNLOAD has the same value 0 as UN_ZIP, so each set of
     * constants should only be compared against its own field.
     */
    public static final int CANCEL_DOWNLOAD = 0;  // 取消下载
    public static final int START_DOWNLOAD = 1;  // 开始下载
    /**
     * Values for unzipStatus. A new entity starts at 0, which is UN_ZIP.
     */
    public static final int UN_ZIP = 0;  // 未解压
    public static final int UN_ZIPPED = 1;  // 已解压

    private int id;
    private int chapterIndex;
    private int courseId;
    private String liveId;
    private String recordId;
    private String roomId;
    private String chapterName;
    private String teacher;
    private String classify;
    private String timeStamp;
    private boolean isSelected;
    private int downloadStatus = DOWNLOAD_STATUS_NOT_SET;
    /**
     * Byte counts from download progress. RkDownloadService only overwrites them with positive
     * values, so after a cancel or finish they keep the last reported numbers.
     */
    private long currentSize;
    private long totalSize;
    /**
     * Set by RkDownloadService to the downloaded file's path with its extension removed.
     */
    private String filePath;
    private int isStartDownload = START_DOWNLOAD;
    private String courseName;
    private String share;
    private String expiryTime;
    private String downloadUrl;
    private String puid;
    private String subRoomId;
    private int unzipStatus;
    /**
     * Starts as true for entities built with the no-argument constructor. The Parcel constructor
     * replaces it with the value that was sent.
     */
    private boolean isEnable = true;

    public RkChapterEntity() {

    }

    /**
     * Rebuilds an entity by reading fields in exactly the order writeToParcel wrote them. A
     * mismatch in order or type shifts every later field.
     */
    public RkChapterEntity(Parcel in) {
        id = in.readInt();
        chapterIndex = in.readInt();
        courseId = in.readInt();
        liveId = in.readString();
        recordId= in.readString();
        roomId = in.readString();
        chapterName = in.readString();
        teacher = in.readString();
        classify = in.readString();
        timeStamp = in.readString();
        // A byte of 0 means false and any other byte means true, matching the 1 or 0 that
        // writeToParcel writes.
        isSelected = in.readByte() != 0;
        downloadStatus = in.readInt();
        currentSize = in.readLong();
        totalSize = in.readLong();
        filePath = in.readString();
        isStartDownload = in.readInt();
        courseName = in.readString();
        share = in.readString();
        expiryTime = in.readString();
        downloadUrl = in.readString();
        puid = in.readString();
        subRoomId = in.readString();
        unzipStatus = in.readInt();
        isEnable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(chapterIndex);
        dest.writeInt(courseId);
        dest.writeString(liveId);
        dest.writeString(recordId);
        dest.writeString(roomId);
        dest.writeString(chapterName);
        dest.writeString(teacher);
        dest.writeString(classify);
        dest.writeString(timeStamp);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(downloadStatus);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(filePath);
        dest.writeInt(isStartDownload);
        dest.writeString(courseName);
        dest.writeString(share);
        dest.writeString(expiryTime);
        dest.writeString(downloadUrl);
        dest.writeString(puid);
        dest.writeString(subRoomId);
        dest.writeInt(unzipStatus);
        dest.writeByte((byte) (isEnable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate entities from a Parcel. createFromParcel goes through
     * parseChapter to the Parcel constructor, and newArray returns an array of the requested size
     * with every slot null.
     */
    public static final Creator<RkChapterEntity> CREATOR = new Creator<RkChapterEntity>() {

        @Override
        public RkChapterEntity createFromParcel(Parcel source) {
            return parseChapter(source);
        }

        @Override
        public RkChapterEntity[] newArray(int size) {
            return newChapterArray(size);
        }

        public RkChapterEntity parseChapter(Parcel in) {
            return new RkChapterEntity(in);
        }

        public RkChapterEntity[] newChapterArray(int size) {
            return new RkChapterEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int isStartDownload() {
        return isStartDownload;
    }

    public void setStartDownload(int startDownload) {
        isStartDownload = startDownload;
    }

    /**
     * Builds the key courseId_id; for example, course 12 and chapter id 7 give "12_7". The service
     * takes the part before the underscore as the course id.
     */
    public String getTag() {
        return courseId + "_" + id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    public int getUnzipStatus() {
        return unzipStatus;
    }

    public void setUnzipStatus(int unzipStatus) {
        this.unzipStatus = unzipStatus;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * Two chapters are equal when id and courseId match, whatever their other fields hold, so a
     * copy with different progress still equals the original. This is the same pair that getTag
     * joins.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RkChapterEntity entity = (RkChapterEntity) o;
        if (id != entity.id) return false;
        if (courseId != entity.courseId) return false;

        return true;
    }

    /**
     * Combines the same two ids that equals compares; for example, id 7 and courseId 12 give 7 *
     * 31 + 12 = 229.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + courseId;
        return result;
    }
}
