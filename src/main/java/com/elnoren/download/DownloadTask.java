/*
 * Runs one HTTP download on the calling thread: run marks the task running while download checks
 * the target, resumes from the temp file's length, streams the body into that file in 8 KB chunks
 * and renames it onto the target when the body ends. stop and cancel may be called from other
 * threads; they only set flags, and the read loop turns those flags into a pause or a cancel.
 * Listeners hear onStart first unless the target already exists, and the end is reported through
 * onError, onCancel, onPause or onComplete.
 */
package com.elnoren.download;

import com.elnoren.download.error.FileAlreadyExistException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One file download of the download service: fetches url into path through the given HTTP
 * client, writing into "path.tmp" (resumed with a Range request when part of it is there) and
 * renaming it when complete. A target file already present ends the task with
 * {@link FileAlreadyExistException}. Listeners hear of it by the task id; progress is kept in
 * percent.
 */
public class DownloadTask implements Runnable {

    public static final String TEMP_SUFFIX = ".tmp";

    private final String id;
    private final String url;
    private final String path;
    private final HttpClient client;
    private final Header[] headers;
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because they are written by stop and cancel on another thread and read by the
     * worker between reads.
     */
    private volatile boolean stopped;
    private volatile boolean cancelled;
    private volatile boolean running;
    /**
     * A percentage from 0 to 100; it changes only while the total length is known, and it is set
     * to 100 on completion.
     */
    private volatile int progress;

    public DownloadTask(String id, String url, String path, HttpClient client, Header[] headers) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.client = client;
        this.headers = headers;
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isRunning() {
        return running;
    }

    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /** Stops the transfer and keeps what was saved, so a later start resumes. */
    public void stop() {
        stopped = true;
    }

    /** Stops the transfer and deletes what was saved. */
    public void cancel() {
        cancelled = true;
        // The loop only checks stopped, so cancel sets both flags; cancelled then decides between
        // deleting the temp file and keeping it.
        stopped = true;
    }

    @Override
    public void run() {
        running = true;
        try {
            download();
        } finally {
            // Cleared even when download throws, so countRunning and isDownloading never see a
            // finished task as running.
            running = false;
        }
    }

    private void download() {
        File target = new File(path);
        // An existing target ends the task before onStart, and any temp file is left as it is.
        if (target.exists()) {
            for (DownloadListener2 l : listeners) {
                l.onError(id, new FileAlreadyExistException(path));
            }
            return;
        }
        File temp = new File(path + TEMP_SUFFIX);
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        for (DownloadListener2 l : listeners) {
            l.onStart(id);
        }
        InputStream in = null;
        OutputStream out = null;
        HttpGet get = new HttpGet(url);
        try {
            if (headers != null) {
                get.setHeaders(headers);
            }
            // The temp file's length is the resume offset; 3000 bytes saved sends "bytes=3000-".
            long existing = temp.exists() ? temp.length() : 0;
            if (existing > 0) {
                get.addHeader("Range", "bytes=" + existing + "-");
            }
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            // Only 200 and 206 are accepted; abort releases the connection, and the exception
            // reaches the catch below as an error.
            if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT) {
                get.abort();
                throw new IOException("HTTP " + code);
            }
            // A 200 answer is the whole file even if a range was asked for, so the offset drops to
            // 0 and the temp file is overwritten instead of appended to.
            boolean append = code == HttpStatus.SC_PARTIAL_CONTENT;
            if (!append) {
                existing = 0;
            }
            HttpEntity entity = response.getEntity();
            long length = entity.getContentLength();
            // The content length counts only the bytes still to come; 3000 saved plus 7000 sent
            // gives a total of 10000. An unknown length gives -1, which listeners receive and
            // which leaves progress alone.
            long total = length >= 0 ? existing + length : -1;
            in = entity.getContent();
            out = new FileOutputStream(temp, append);
            byte[] buffer = new byte[8192];
            long current = existing;
            long last = System.currentTimeMillis();
            long sinceLast = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before writing, so a chunk read after a stop is dropped and the temp
                // file holds only whole written chunks.
                if (stopped) {
                    get.abort();
                    break;
                }
                out.write(buffer, 0, read);
                current += read;
                sinceLast += read;
                long now = System.currentTimeMillis();
                // Reports at most once per 500 ms; 250000 bytes over 500 ms gives 500000 bytes per
                // second, and 5000 of 10000 bytes sets progress to 50.
                if (now - last >= 500) {
                    long speed = sinceLast * 1000 / Math.max(1, now - last);
                    if (total > 0) {
                        progress = (int) (current * 100 / total);
                    }
                    for (DownloadListener2 l : listeners) {
                        l.onProgress(id, current, total, speed);
                    }
                    last = now;
                    sinceLast = 0;
                }
            }
            // Closed before the temp file is deleted or renamed, and nulled so the finally block
            // does not close it again.
            out.close();
            out = null;
            if (stopped) {
                if (cancelled) {
                    temp.delete();
                    for (DownloadListener2 l : listeners) {
                        l.onCancel(id);
                    }
                } else {
                    for (DownloadListener2 l : listeners) {
                        l.onPause(id);
                    }
                }
                return;
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            progress = 100;
            for (DownloadListener2 l : listeners) {
                l.onComplete(id);
            }
        } catch (IOException | RuntimeException e) {
            // A stop aborts the request, which can make the read throw; the flags turn that
            // exception into a cancel or a pause instead of an error.
            if (cancelled) {
                temp.delete();
                for (DownloadListener2 l : listeners) {
                    l.onCancel(id);
                }
            } else if (stopped) {
                for (DownloadListener2 l : listeners) {
                    l.onPause(id);
                }
            } else {
                for (DownloadListener2 l : listeners) {
                    l.onError(id, e);
                }
            }
        } finally {
            // Runs on every path, including the early returns for a stop.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
