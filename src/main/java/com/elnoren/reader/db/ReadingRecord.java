package com.elnoren.reader.db;

/**
 * How far a user has read a book (one row per user and book): the page reached, the book's page
 * count then, and the position (a bookmark as JSON) to reopen at.
 */
public class ReadingRecord {

    private String userId;
    private String bookId;
    private int pageNumber;
    private int pageCount;
    private String location;
    private long updateTime;
    /** When the record made last was reached (madeNow). */
    private static long lastMade;

    public ReadingRecord() {
    }

    public ReadingRecord(String userId, String bookId, int pageNumber, int pageCount, String location) {
        this.userId = userId;
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        this.location = location;
        this.updateTime = madeNow(); // when the position was reached
    }

    /**
     * Now, or a millisecond after the record made last when that one was made in this millisecond: the store keeps the
     * later-made of two records whose saves cross on threads (by this time), so positions reached within one
     * millisecond keep their order too.
     */
    private static synchronized long madeNow() {
        return lastMade = Math.max(System.currentTimeMillis(), lastMade + 1);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
