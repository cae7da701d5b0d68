package com.elnoren.download;

/**
 * Where a download of {@link Downloader} stands: its id, address, target file, bytes saved of the total,
 * and whether it is still running.
 */
public class DownloadInfo {

    private final String id;
    private final String url;
    private final String path;
    private volatile long existLen;
    private volatile long totalLen;
    private volatile boolean running;

    public DownloadInfo(String id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getExistLen() {
        return existLen;
    }

    void setExistLen(long existLen) {
        this.existLen = existLen;
    }

    public long getTotalLen() {
        return totalLen;
    }

    void setTotalLen(long totalLen) {
        this.totalLen = totalLen;
    }

    public boolean isRunning() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }
}
