/*
 * Downloads the files of stored tasks on a fixed pool of threads, one HTTP request per task,
 * written straight to the task's file. Public calls store or update rows through dbHelper. They
 * keep the instance being downloaded in tasks and keep the Future of each queued or running job in
 * running. A task counts as active only while its id is in running. download runs on a pool thread
 * and writes progress into the task object, and every event reaches the callbacks through
 * mainHandler. Changes to the three maps happen under the manager's lock, while network and file
 * work happen outside it.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The download centre's task manager: keeps tasks in {@link DownloadDbHelper}'s table, runs up
 * to {@link #MAX_RUNNING} downloads at once over HTTP (resuming from the bytes already on disk),
 * and reports to the callbacks registered per task id on the main thread. A task waiting for a
 * slot is INITIALIZE.
 */
public class DownloadManager2 {

    /**
     * The file name DownloadDbHelper opens for the task table.
     */
    public static final String DATABASE_NAME = "download_center.db";

    /**
     * A task started while this many run waits in the executor's queue with its Future already in
     * running, so stop can still cancel it before it begins.
     */
    static final int MAX_RUNNING = 3;

    private static DownloadManager2 instance;

    private final DownloadDbHelper dbHelper;

    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);

    /**
     * Callbacks are posted here, so listeners run on the main thread and can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Tasks handed to the manager, by id; the running instance is the one progress is written to. */
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * Presence of an id here is what isRunning, stop and startTask test. The download removes its
     * own entry when it finishes or fails.
     */
    private final Map<String, Future<?>> running = new HashMap<>();

    /**
     * Listeners per task id. callbacksOf hands out copies, so a loop never sees the list change
     * under it.
     */
    private final Map<String, List<DownloadCallback2>> callbacks = new HashMap<>();

    private DownloadManager2(Context context) {
        // Keeps only the application context, so the singleton does not hold the caller's
        // activity.
        dbHelper = new DownloadDbHelper(context.getApplicationContext(), DATABASE_NAME);
    }

    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed later are ignored.
            instance = new DownloadManager2(context);
        }
        return instance;
    }

    // ------------------------------ queries ------------------------------

    /** The tasks the download centre lists (hidden ones, cateId -2, left out). */
    public List<DownloadTask> getAllTasks() {
        return withLiveInstances(dbHelper.queryVisibleTasks());
    }

    /** Every stored task. */
    public List<DownloadTask> getTaskList() {
        return withLiveInstances(dbHelper.queryAllTasks());
    }

    public synchronized DownloadTask getTask(String id) {
        if (id == null) {
            return null;
        }
        DownloadTask task = tasks.get(id);
        // Prefers the in-memory instance. Otherwise it returns the stored row, or null when
        // neither has the id.
        return task != null ? task : dbHelper.queryTaskById(id);
    }

    public DownloadTask findTask(String id) {
        return getTask(id);
    }

    /** A special course downloaded whole is stored under its course id. */
    public DownloadTask findByCourseId(Object courseId) {
        // The id is the course id as text; for example, course id 1234 looks up task "1234".
        return courseId == null ? null : getTask(String.valueOf(courseId));
    }

    public List<DownloadTask> getTasksByEnclosure(String enclosure) {
        return withLiveInstances(dbHelper.queryTasksByEnclosure(enclosure));
    }

    /** The chapter tasks of a special topic: the special's id is the chapters' enclosure. */
    public List<DownloadTask> getTasksBySpecialId(String specialId) {
        return getTasksByEnclosure(specialId);
    }

    /** The chapters stored under the given special (its enclosure), or the task of that url. */
    public List<DownloadTask> getTasksByUrl(String url) {
        // Looks up the url as an enclosure first. Only when that finds nothing does it look for a
        // task with exactly that url.
        List<DownloadTask> list = getTasksByEnclosure(url);
        if (list.isEmpty()) {
            DownloadTask task = dbHelper.queryTaskByUrl(url);
            if (task != null) {
                list.add(task);
            }
        }
        return withLiveInstances(list);
    }

    /**
     * Swaps each stored row for the in-memory instance with the same id, so lists show the
     * progress a running download writes. Rows without an id stay as read, and null input gives an
     * empty list.
     */
    private synchronized List<DownloadTask> withLiveInstances(List<DownloadTask> stored) {
        List<DownloadTask> list = new ArrayList<>();
        if (stored == null) {
            return list;
        }
        for (DownloadTask task : stored) {
            DownloadTask live = task.getId() != null ? tasks.get(task.getId()) : null;
            list.add(live != null ? live : task);
        }
        return list;
    }

    // ------------------------------ records ------------------------------

    /** Stores a new task and queues it; a task already known is left as it is. */
    public void addTask(DownloadTask task) {
        // A task already in memory or in the table is not restarted here; startTask is the call
        // that restarts one.
        if (isKnown(task)) {
            return;
        }
        startTask(task);
    }

    /** Stores the task (if new) with its callback, without starting it. */
    public void enqueue(DownloadTask task, DownloadCallback2 callback) {
        prepareTask(task);
        addCallback(task, callback);
    }

    /** Makes the given instance the one the manager updates, storing it if new. */
    public synchronized void prepareTask(DownloadTask task) {
        // While a task runs, its instance is not replaced, because download keeps writing progress
        // into the object it was started with.
        if (!running.containsKey(task.getId())) {
            tasks.put(task.getId(), task);
        }
        if (dbHelper.queryTaskById(task.getId()) == null) {
            dbHelper.insertTask(task);
        }
    }

    public void updateTask(DownloadTask task) {
        dbHelper.updateTask(task);
    }

    /** Stops the task and forgets it and its callbacks; the stored row stays. */
    public synchronized void removeTask(DownloadTask task) {
        // Unlike deleteTask, this keeps the row and drops the callbacks.
        stop(task.getId());
        tasks.remove(task.getId());
        callbacks.remove(task.getId());
    }

    /** Stops the task and deletes its stored row. */
    public synchronized void deleteTask(DownloadTask task) {
        // Callbacks registered for the id stay in place.
        stop(task.getId());
        tasks.remove(task.getId());
        dbHelper.deleteTask(task);
    }

    /** Deletes the task of that id with its downloaded file. */
    public void removeDownload(String id) {
        DownloadTask task = getTask(id);
        if (task == null) {
            return;
        }
        // Stops the download before deleting the file.
        deleteTask(task);
        if (task.getFilePath() != null && task.getFileName() != null) {
            File file = task.getFile();
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private synchronized boolean isKnown(DownloadTask task) {
        return tasks.containsKey(task.getId()) || dbHelper.queryTaskById(task.getId()) != null;
    }

    // ------------------------------ callbacks ------------------------------

    public synchronized void addCallback(DownloadTask task, DownloadCallback2 callback) {
        // A null callback is ignored, and a callback already in the list (by equals) is not added
        // twice.
        if (callback == null) {
            return;
        }
        List<DownloadCallback2> list = callbacks.get(task.getId());
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(task.getId(), list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void registerCallback(DownloadTask task, DownloadCallback2 callback) {
        addCallback(task, callback);
    }

    public void addListener(DownloadTask task, DownloadCallback2 callback) {
        addCallback(task, callback);
    }

    public synchronized void removeCallback(DownloadTask task) {
        callbacks.remove(task.getId());
    }

    public void clearListeners(DownloadTask task) {
        removeCallback(task);
    }

    /**
     * Copies under the lock, so the main-thread loops run without holding it and a callback may
     * add or remove listeners.
     */
    private synchronized List<DownloadCallback2> callbacksOf(String id) {
        List<DownloadCallback2> list = callbacks.get(id);
        return list != null ? new ArrayList<>(list) : new ArrayList<DownloadCallback2>();
    }

    // ------------------------------ running ------------------------------

    /** Queues the task as the instance the manager updates; it waits as INITIALIZE until a slot is free. */
    public void startTask(final DownloadTask task) {
        synchronized (this) {
            // A task already queued or running is not submitted twice.
            if (running.containsKey(task.getId())) {
                return;
            }
            tasks.put(task.getId(), task);
            // Saved as INITIALIZE before it is submitted, so the row shows the waiting state until
            // a thread picks it up.
            task.setDownloadState(DownloadState.INITIALIZE);
            if (dbHelper.queryTaskById(task.getId()) == null) {
                dbHelper.insertTask(task);
            } else {
                dbHelper.updateTask(task);
            }
            // The Future is put while the lock is still held, and isRunning needs the same lock,
            // so a job that starts at once still finds its id.
            running.put(task.getId(), executor.submit(new Runnable() {
                @Override
                public void run() {
                    download(task);
                }
            }));
        }
        final String id = task.getId();
        // onStart is posted after the lock is released.
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback2 callback : callbacksOf(id)) {
                    callback.onStart(id);
                }
            }
        });
    }

    public void startDownload(DownloadTask task) {
        startTask(task);
    }

    public void start(DownloadTask task) {
        startTask(task);
    }

    public void pauseTask(DownloadTask task) {
        final String id = task.getId();
        // When nothing was queued or running, nothing is saved and no callback fires.
        if (!stop(id)) {
            return;
        }
        // The state goes on the live instance, so lists built by withLiveInstances show PAUSE and
        // zero speed.
        DownloadTask live = getTask(id);
        if (live == null) {
            live = task;
        }
        live.setDownloadState(DownloadState.PAUSE);
        live.setSpeed(0);
        dbHelper.updateTask(live);
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback2 callback : callbacksOf(id)) {
                    callback.onPause(id);
                }
            }
        });
    }

    public void cancelDownload(DownloadTask task) {
        final String id = task.getId();
        // Like pauseTask, this returns without saving or firing callbacks when nothing was active.
        if (!stop(id)) {
            return;
        }
        task.setDownloadState(DownloadState.PAUSE);
        dbHelper.updateTask(task);
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback2 callback : callbacksOf(id)) {
                    callback.onCancel(id);
                }
            }
        });
    }

    /** True when the task was queued or running. */
    private synchronized boolean stop(String id) {
        // Removing the id first makes the download loop's next isRunning check fail. cancel(true)
        // interrupts a running thread or drops a job that is still queued.
        Future<?> future = running.remove(id);
        if (future == null) {
            return false;
        }
        future.cancel(true);
        return true;
    }

    private synchronized boolean isRunning(String id, Thread thread) {
        // A job stops once stop has removed its id or its thread has been interrupted.
        return running.containsKey(id) && !thread.isInterrupted();
    }

    private void download(final DownloadTask task) {
        final String id = task.getId();
        Thread thread = Thread.currentThread();
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = new File(task.getFilePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = task.getFile();
            // Resumes from the bytes already on disk; a file of 300000 bytes sends "Range:
            // bytes=300000-".
            long start = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // 416 with a file already as long as the saved total means the download is complete.
            // For example, a total of 300000 and a file of 300000 bytes finish without reading
            // anything.
            if (code == 416 && start > 0 && start == task.getTotalSize()) {
                finish(task, file);
                return;
            }
            // Any other status goes through the catch block as a failure.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 means the server ignored the Range header, so the file is rewritten from the
            // start instead of appended to.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                start = 0;
            }
            long length = connection.getContentLength();
            // On a 206 the content length counts only the remaining bytes, so a start of 300000
            // plus 700000 gives a total of 1000000. An unknown length gives -1.
            long total = length >= 0 ? start + length : -1;
            task.setTotalSize(total);
            task.setFinishedSize(start);
            task.setDownloadState(DownloadState.DOWNLOADING);
            dbHelper.updateTask(task);
            in = connection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            long finished = start;
            long lastReport = SystemClock.elapsedRealtime();
            long bytesSinceReport = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before each write. After stop, the chunk just read is dropped and the
                // method returns with no callback and no table update.
                if (!isRunning(id, thread)) {
                    return;
                }
                out.write(buffer, 0, read);
                finished += read;
                bytesSinceReport += read;
                long now = SystemClock.elapsedRealtime();
                // Progress is reported at most once every 500 ms.
                if (now - lastReport >= 500) {
                    // Speed in KB/s: 512000 bytes in 500 ms gives 512000*1000/1024/500 = 1000. The
                    // max(1, ...) keeps the divisor above zero.
                    int speed = (int) (bytesSinceReport * 1000 / 1024 / Math.max(1, now - lastReport));
                    task.setSpeed(speed);
                    task.setFinishedSize(finished);
                    reportProgress(task, finished, total, speed);
                    lastReport = now;
                    bytesSinceReport = 0;
                }
            }
            out.flush();
            // When the server gave no length, the bytes received become the total.
            if (total < 0) {
                task.setTotalSize(finished);
            }
            task.setFinishedSize(finished);
            finish(task, file);
        } catch (IOException | RuntimeException e) {
            // An exception caused by stop, such as an interrupted read, is silent.
            if (!isRunning(id, thread)) {
                return;
            }
            synchronized (this) {
                // The id leaves running before FAILED is saved, so a later startTask can queue the
                // task again.
                running.remove(id);
            }
            task.setDownloadState(DownloadState.FAILED);
            task.setSpeed(0);
            dbHelper.updateTask(task);
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadCallback2 callback : callbacksOf(id)) {
                        callback.onFailure(id);
                    }
                }
            });
        } finally {
            // Runs on every path, including the early returns.
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reached from both the 416 shortcut and the end of a full read; the id leaves running before
     * FINISHED is saved.
     */
    private void finish(DownloadTask task, final File file) {
        final String id = task.getId();
        synchronized (this) {
            running.remove(id);
        }
        task.setDownloadState(DownloadState.FINISHED);
        // Percent is set to 100 even when the total was unknown during the download.
        task.setPercent(100);
        task.setSpeed(0);
        dbHelper.updateTask(task);
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback2 callback : callbacksOf(id)) {
                    callback.onComplete(file.getAbsolutePath(), id);
                }
            }
        });
    }

    private void reportProgress(DownloadTask task, final long finished, final long total, final int speed) {
        final String id = task.getId();
        // Percent is set only for a known total; 250 of 1000 bytes gives 25. The table is not
        // updated here, only the task object and the callbacks.
        if (total > 0) {
            task.setPercent((int) (finished * 100 / total));
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback2 callback : callbacksOf(id)) {
                    callback.onProgress(finished, total, speed, id);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // An error while closing is ignored, so it cannot replace the download's own
                // result.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
