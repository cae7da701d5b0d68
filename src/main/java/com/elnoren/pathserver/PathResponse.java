package com.elnoren.pathserver;

import java.io.Serializable;

/**
 * What the path server answers for a book protocol: the book's description and the URL of its
 * pdz file. Travels between activities as the "response" extra, hence Serializable. A non-zero
 * errorCode (or a missing pdzUrl) marks a failed lookup.
 */
public class PathResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ssid;
    private String bookName;
    private String author;
    private String publisher;
    private String publishDate;
    private int pages;
    private String mediaType;
    private String pdzUrl;
    private int errorCode;
    private String errorMsg;

    public String getSSId() {
        return ssid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public int getPages() {
        return pages;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPdzUrl() {
        return pdzUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == 0 && pdzUrl != null;
    }
}
