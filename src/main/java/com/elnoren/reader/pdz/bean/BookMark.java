package com.elnoren.reader.pdz.bean;

/**
 * A bookmark of a page-image book, as BookmarkLoader, BookMarkViewModel and BookMarkView use its
 * fields: filePath the book id, title its name, width the page type, height the page number,
 * subtitle its content, publisher its remark, fileSize the creation and modifiedTime the update
 * time (milliseconds). All fields are public and the accessors add no checks.
 */
public class BookMark {
    public String coverUrl;
    public String filePath;
    public int height;
    /**
     * Time and size are longs, so the units are whatever the caller stores.
     */
    public long modifiedTime;
    public long fileSize;
    public String publisher;
    public String subtitle;
    public String title;
    public int width;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
