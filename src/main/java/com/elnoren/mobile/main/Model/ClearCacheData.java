package com.elnoren.mobile.main.Model;

import java.io.Serializable;

/**
 * What the cache-clearing screen shows and asks for: the sizes ClearCacheService measured (system
 * caches, and the downloads as course videos, special-topic downloads and shelf books), and which of
 * the two groups the user chose to clear.
 */
public class ClearCacheData implements Serializable {

    private long systemSize;
    private long downloadSize;
    private ClearCacheItem courseCache;
    private ClearCacheItem subjectCache;
    private ClearCacheItem shelfCache;
    private boolean clearSystem;
    private boolean clearDownload;

    public long getSystemSize() {
        return systemSize;
    }

    public void setSystemSize(long systemSize) {
        this.systemSize = systemSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public ClearCacheItem getCourseCache() {
        return courseCache;
    }

    public void setCourseCache(ClearCacheItem courseCache) {
        this.courseCache = courseCache;
    }

    public ClearCacheItem getSubjectCache() {
        return subjectCache;
    }

    public void setSubjectCache(ClearCacheItem subjectCache) {
        this.subjectCache = subjectCache;
    }

    public ClearCacheItem getShelfCache() {
        return shelfCache;
    }

    public void setShelfCache(ClearCacheItem shelfCache) {
        this.shelfCache = shelfCache;
    }

    public boolean isClearSystem() {
        return clearSystem;
    }

    public void setClearSystem(boolean clearSystem) {
        this.clearSystem = clearSystem;
    }

    public boolean isClearDownload() {
        return clearDownload;
    }

    public void setClearDownload(boolean clearDownload) {
        this.clearDownload = clearDownload;
    }
}
