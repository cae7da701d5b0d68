/*
 * start() fetches the length with a HEAD request if it is not yet known and makes sure thread rows
 * exist. It then streams the body from startPosition into the file at that same offset, saving the
 * byte position after every chunk, so a later downloader built with that position can resume.
 * cancel() may come from another thread; the loop sees it before its next read. Completion is
 * never sent to the listener; isFinished() tells whether the end was reached.
 */
package com.elnoren.video.download;

import com.elnoren.video.database.DownloadDataDao;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Downloads one video into a local file from a start position (an HTTP range request), storing
 * the position reached in the download_data table (one row a thread; this downloader runs one
 * thread, id 0) and telling its DownloadCallback. start() blocks until done or cancelled.
 */
public class VideoDownloader {

    private static final int BUFFER = 8192;

    private final DownloadDataDao dao;
    private final String videoId;
    private final String url;
    private final String localPath;
    private final int threadCount;
    private final int startPosition;
    private DownloadCallback listener;
    /**
     * -1 means the length is not known yet or the server gave none; start() then counts any end of
     * stream as complete.
     */
    private int fileSize = -1;
    private volatile boolean cancelled;
    private boolean finished;

    public VideoDownloader(DownloadDataDao dao, String videoId, String url, String localPath, int threadCount,
            int startPosition) {
        this.dao = dao;
        this.videoId = videoId;
        this.url = url;
        this.localPath = localPath;
        this.threadCount = threadCount;
        this.startPosition = startPosition;
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /** The video's length as the server states it (-1 when it states none). */
    public int getFileSize() throws Exception {
        // getContentLength returns -1 when the response has no Content-Length; the value is kept
        // in fileSize, so start() skips a second HEAD.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("HEAD");
            fileSize = conn.getContentLength();
            return fileSize;
        } finally {
            conn.disconnect();
        }
    }

    public void start() throws Exception {
        if (fileSize < 0) {
            getFileSize();
        }
        // Rows are added only when getThreadTotal is negative; otherwise the stored rows for this
        // video stay and only thread 0's position is updated below.
        if (dao.getThreadTotal(videoId) < 0) {
            dao.insertThreads(videoId, Collections.singletonMap(0, startPosition), threadCount);
        }
        if (listener != null) {
            listener.onDownloadStart(videoId);
        }
        File file = new File(localPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Requesting from startPosition and seeking the file to the same offset keeps the bytes
        // already written; a resume at 1048576 sends bytes=1048576- and writes from there.
        conn.setRequestProperty("Range", "bytes=" + startPosition + "-");
        int pos = startPosition;
        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(startPosition);
            byte[] buffer = new byte[BUFFER];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                pos += n;
                dao.updateThreadPos(videoId, 0, pos);
                if (listener != null) {
                    listener.onProgress(videoId, pos, fileSize);
                }
            }
        } finally {
            conn.disconnect();
        }
        if (cancelled) {
            if (listener != null) {
                listener.onDownloadStop(videoId);
            }
            return;
        }
        // Example: fileSize 5000 read from 0 ends with pos 5000, so finished; a stream that stops
        // at 4000 leaves it false.
        finished = fileSize < 0 || pos >= fileSize;
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        cancelled = true;
    }
}
