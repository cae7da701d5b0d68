/*
 * A File that also carries a video duration and a cached modification time, and sorts newest
 * first.
 */
package com.elnoren.mobile.note.bean;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

/**
 * 包含视频资源的文件
 */
public class VideoFileBean extends File implements Serializable {

    private long videoLength;//视频时长
    /**
     * 0 means not yet read; compareTo then fills it from lastModified().
     */
    private long lastUpdateTime;//最后修改时间

    public VideoFileBean(@NonNull String pathname) {
        super(pathname);
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Fills each side's cached time from lastModified() when it is 0, while a plain File is read
     * fresh on each call. Returns -1 when this file is newer (300 against 100, for example), so
     * sorting a list puts the newest file first.
     */
    @Override
    public int compareTo(@NonNull File another) {
        if(this.lastUpdateTime==0)this.lastUpdateTime=this.lastModified();
        long anotherModify;
        if (another instanceof VideoFileBean){
            VideoFileBean anotherBean = (VideoFileBean) another;
            if(anotherBean.lastUpdateTime==0)anotherBean.lastUpdateTime=anotherBean.lastModified();
            anotherModify = anotherBean.lastUpdateTime;
        }else {
            anotherModify = another.lastModified();
        }
        if(this.lastUpdateTime ==anotherModify)return 0;//相等
        return this.lastUpdateTime >anotherModify?-1:1;
    }
}
