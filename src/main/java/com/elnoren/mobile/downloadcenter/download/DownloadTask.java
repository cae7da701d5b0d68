/*
 * Holds one download: its key, its source and target, the fields shown in a row, and its live
 * progress. It is a Parcelable so tasks can travel between screens in intents. The constructors
 * only fill the identity fields and leave the state at INITIALIZE. Everything else is set
 * afterwards through setters. The Parcel constructor rebuilds a task by reading the fields in
 * exactly the order writeToParcel writes them.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.HashUtils;

import java.io.File;

/**
 * One download of the download centre, a row of {@link DownloadDbHelper}'s table. cateId: 0 a
 * single special topic, 1 a chapter of the special named by enclosure, -2 hidden (device data).
 * Speed (kb/s), percent, sum and count are shown only and not stored.
 */
public class DownloadTask implements Parcelable {

    /**
     * The task's key. The seven-argument constructor derives it from the url's hash, or leaves it
     * null when the url is null.
     */
    private String id;
    private String url;
    /**
     * filePath is the folder and fileName is the name inside it; getFile joins the two.
     */
    private String filePath;
    private String fileName;
    private String title;
    private String thumbnail;
    private String enclosure;
    /**
     * Only the nine-argument constructor or the setter fills this field; the other constructors
     * leave it null.
     */
    private String enclosure1;
    private int cateId;
    private String content;
    /**
     * A new task starts at INITIALIZE, but a task read from a parcel can hold null when null was
     * written.
     */
    private DownloadState downloadState = DownloadState.INITIALIZE;
    private long finishedSize;
    private long totalSize;
    private int speed;
    private int percent;
    private int sum;
    private int count;
    /**
     * Defaults to false. It travels through the parcel as a byte.
     */
    private boolean allowDownOnNoWifi;

    public DownloadTask() {
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String thumbnail,
                        String enclosure, String enclosure1, int cateId) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnail = thumbnail;
        this.enclosure = enclosure;
        this.enclosure1 = enclosure1;
        this.cateId = cateId;
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String thumbnail,
                        String enclosure, int cateId) {
        // Same as the nine-argument constructor, with enclosure1 set to null.
        this(id, url, filePath, fileName, title, thumbnail, enclosure, null, cateId);
    }

    /** The id is the hash of the url. */
    public DownloadTask(String url, String title, String filePath, String fileName, String thumbnail,
                        String enclosure, int cateId) {
        // The parameter order differs from the other constructors: title comes second here, and
        // this call puts it back in its usual place. A null url gives a null id rather than
        // failing in the hash.
        this(url != null ? HashUtils.hash(url) : null, url, filePath, fileName, title, thumbnail, enclosure, null,
                cateId);
    }

    /** The downloaded file: filePath joined with fileName. */
    public File getFile() {
        // By java.io.File's rules, a null filePath yields just fileName as a relative file, and a
        // null fileName throws NullPointerException.
        return new File(filePath, fileName);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public String getEnclosure1() {
        return enclosure1;
    }

    public void setEnclosure1(String enclosure1) {
        this.enclosure1 = enclosure1;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAllowDownOnNoWifi() {
        return allowDownOnNoWifi;
    }

    public void setAllowDownOnNoWifi(boolean allowDownOnNoWifi) {
        this.allowDownOnNoWifi = allowDownOnNoWifi;
    }

    /**
     * Reads must follow writeToParcel field by field. A field added to one method must go to the
     * same position in the other, or every later field is read wrongly.
     */
    protected DownloadTask(Parcel in) {
        id = in.readString();
        url = in.readString();
        filePath = in.readString();
        fileName = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        enclosure = in.readString();
        enclosure1 = in.readString();
        cateId = in.readInt();
        content = in.readString();
        String state = in.readString();
        // The state travels by enum name. Null comes back as null, not INITIALIZE, and an unknown
        // name makes valueOf throw IllegalArgumentException.
        downloadState = state != null ? DownloadState.valueOf(state) : null;
        finishedSize = in.readLong();
        totalSize = in.readLong();
        speed = in.readInt();
        percent = in.readInt();
        sum = in.readInt();
        count = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        allowDownOnNoWifi = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(enclosure);
        dest.writeString(enclosure1);
        dest.writeInt(cateId);
        dest.writeString(content);
        // Writes the name so the read side can rebuild it with valueOf; a null state is written as
        // a null string.
        dest.writeString(downloadState != null ? downloadState.name() : null);
        dest.writeLong(finishedSize);
        dest.writeLong(totalSize);
        dest.writeInt(speed);
        dest.writeInt(percent);
        dest.writeInt(sum);
        dest.writeInt(count);
        dest.writeByte((byte) (allowDownOnNoWifi ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this to rebuild tasks; getParcelableArrayListExtra("lists") in the
     * editor relies on it.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
