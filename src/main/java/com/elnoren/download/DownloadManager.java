package com.elnoren.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download service's tasks by id, for the callbacks that look a task up or count the running
 * ones.
 */
public final class DownloadManager {

    private static final Map<String, DownloadTask> TASKS = new LinkedHashMap<>();

    private DownloadManager() {
    }

    public static synchronized DownloadTask getTask(String id) {
        return TASKS.get(id);
    }

    public static synchronized void putTask(DownloadTask task) {
        TASKS.put(task.getId(), task);
    }

    public static synchronized DownloadTask removeTask(String id) {
        return TASKS.remove(id);
    }

    public static synchronized int countRunning() {
        int count = 0;
        for (DownloadTask task : TASKS.values()) {
            if (task.isRunning()) {
                count++;
            }
        }
        return count;
    }
}
