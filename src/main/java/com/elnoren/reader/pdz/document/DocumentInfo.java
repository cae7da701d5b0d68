/*
 * Mutable bean holding a document's descriptive metadata (title, author, subject, keywords,
 * creator, producer), its location (path, cover URL), size and page count, create and modify
 * dates, category and a remark. It has only plain getters and setters, with no validation or
 * derived values, so whatever a caller sets is returned unchanged.
 */
package com.elnoren.reader.pdz.document;

/**
 * Document Information
 */

public class DocumentInfo {

    private String title;
    private String author;
    private String subject;
    private String keywords;
    private String creator;
    private String producer;
    /**
     * Defaults to 0 until set; nothing checks that it matches the document's real page count.
     */
    private int pageCount;
    private String path;
    private String coverUrl;
    /**
     * Held as an int, so values above 2147483647 cannot be stored.
     */
    private int fileSize;
    /**
     * Dates are kept as free-form strings; no format is checked or parsed.
     */
    private String createDate;
    private String modifyDate;
    private String category;
    private String remark;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
