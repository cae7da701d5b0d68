/*
 * Holds one folder of videos along with the time of its newest video, passes through an Android
 * Parcel, and orders folders newest first. compareTo fills lastUpdateTime lazily from the video
 * list. It sorts the list with VideoFileBean's own newest-first order and takes the first entry's
 * time, so comparing two folders also reorders each folder's list in place. A nonzero
 * lastUpdateTime is kept as it is and is not recomputed.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 包含Video的文件夹
 */
public class VideoDirBean implements Parcelable,Comparable<VideoDirBean> {

    private File dir;//文件夹
    private long lastUpdateTime;
    /**
     * Starts as an empty list, not null; setVideoList can replace it.
     */
    private List<VideoFileBean> videoList = new ArrayList<>();//文件夹里的video

    public VideoDirBean() {}

    public VideoDirBean(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public void setDir(File dir) {
        this.dir = dir;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<VideoFileBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoFileBean> videoList) {
        this.videoList = videoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.dir);
        dest.writeLong(this.lastUpdateTime);
        dest.writeList(this.videoList);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: dir, lastUpdateTime, then the
     * list, which is rebuilt with VideoFileBean's class loader.
     */
    protected VideoDirBean(Parcel in) {
        this.dir = (File) in.readSerializable();
        this.lastUpdateTime = in.readLong();
        this.videoList = new ArrayList<>();
        in.readList(videoList,VideoFileBean.class.getClassLoader());
    }

    public static final Creator<VideoDirBean> CREATOR = new Creator<VideoDirBean>() {
        @Override
        public VideoDirBean createFromParcel(Parcel source) {
            return new VideoDirBean(source);
        }

        @Override
        public VideoDirBean[] newArray(int size) {
            return new VideoDirBean[size];
        }
    };

    @Override
    public int compareTo(@NonNull VideoDirBean another) {
        initLastUpdateTime(this);
        initLastUpdateTime(another);
        if(this.lastUpdateTime==another.lastUpdateTime)return 0;//相等
        // A newer time sorts first: times 200 and 100 give -1, so the folder with 200 comes before
        // the one with 100.
        return this.lastUpdateTime>another.lastUpdateTime?-1:1;
    }

    /**
     * Does anything only when lastUpdateTime is 0, and in that case it expects at least one video
     * in the list.
     */
    private static void initLastUpdateTime(VideoDirBean v){
        if(v.lastUpdateTime==0){
            //视频根据最后更新时间降序排列,取出第一个
            Collections.sort(v.getVideoList());
            v.setLastUpdateTime(v.getVideoList().get(0).getLastUpdateTime());
        }
    }

}
