/*
 * Plain data holder for one upload record. Every field has a getter and a setter, and no method
 * checks or derives a value, so fields stay null or 0 until set.
 */
package com.elnoren.upload.entity;

/**
 * One file of the upload list: its id (the "uid" column), title, local path, author, file type,
 * whether it finished (1) or not (0), its owner and when it was uploaded.
 */
public class UploadFileInfo {

    /**
     * UploadTask2 returns this as its task id, and it names the task in every listener event.
     */
    private String upid;
    private String title;
    private String localPath;
    private String autor;
    private int fileType;
    /**
     * UploadTask2 sets this to 1 only after the server accepts the file, then saves the record.
     */
    private int completed;
    private String owner;
    private long uploadTime;

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
