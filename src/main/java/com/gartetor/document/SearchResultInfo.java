/*
 * Plain holder for one book found by a scan search. Each field has a getter and a setter, and
 * nothing is checked or derived. With no serialVersionUID declared, the serialized form's id is
 * computed from the class's shape, so adding or removing a field makes previously serialized
 * objects unreadable.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * A book found by a scan search.
 */
public class SearchResultInfo implements Serializable {

    private String author;
    private String coverUrl;
    private String dxid;
    private String introduce;
    private String isbn;
    private String publisher;
    private String ssnum;
    private String title;
    /**
     * year is kept as text, so no numeric range is enforced.
     */
    private String year;
    /**
     * 0 until a caller sets it; nothing in this class fills it.
     */
    private long insertTime;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getDxid() { return dxid; }
    public void setDxid(String dxid) { this.dxid = dxid; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    public String getIsbn() { return isbn; }
    public void setIsbn(String isbn) { this.isbn = isbn; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getSsnum() { return ssnum; }
    public void setSsnum(String ssnum) { this.ssnum = ssnum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public long getInsertTime() { return insertTime; }
    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }
}
