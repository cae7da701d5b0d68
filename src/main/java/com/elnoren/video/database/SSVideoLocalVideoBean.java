/*
 * Carries the details of one cached video between the local video table and the code that reads or
 * writes it: ids, names, file and cover names, local path, remote URLs, length and download state.
 * Every field is set and read through plain accessors with no checks or conversions.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * A cached video: a row of the local video table (LocalVideoDao). The boxed fields stay null
 * until set, so LocalVideoDao leaves them out of an update.
 */
public class SSVideoLocalVideoBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape; adding,
     * removing or retyping a field changes it, and an instance serialized before such a change no
     * longer reads back.
     */
    private String seriesId;
    private String videoId;
    private String videoName;
    private String speaker;
    private String cateId;
    private String coverName;
    private String fileName;
    private String localPath;
    /**
     * fileLength, downloadStatus and downloadProgress are Integer, not int: a getter returns null
     * for a field never set, and assigning that to an int throws NullPointerException, so callers
     * check for null first.
     */
    private Integer fileLength;
    private Integer downloadStatus;
    /**
     * Nothing here bounds downloadProgress or checks it against fileLength; whatever the caller
     * stores is returned.
     */
    private Integer downloadProgress;
    private String remoteCoverUrl;
    private String remoteFileUrl;
    private String abstracts;
    /**
     * moduleId is a plain int, so a bean that never had it set reports 0 rather than null, and
     * "unset" cannot be told apart from 0.
     */
    private int moduleId;

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Integer getFileLength() {
        return fileLength;
    }

    public void setFileLength(Integer fileLength) {
        this.fileLength = fileLength;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Integer getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(Integer downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getRemoteCoverUrl() {
        return remoteCoverUrl;
    }

    public void setRemoteCoverUrl(String remoteCoverUrl) {
        this.remoteCoverUrl = remoteCoverUrl;
    }

    public String getRemoteFileUrl() {
        return remoteFileUrl;
    }

    public void setRemoteFileUrl(String remoteFileUrl) {
        this.remoteFileUrl = remoteFileUrl;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }
}
