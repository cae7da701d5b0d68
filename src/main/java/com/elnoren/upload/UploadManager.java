/*
 * Runs upload tasks through a static queue. addTask builds an UploadTask2 wrapped in a
 * TaskListener, rejects duplicates and overflow, and offers the task to waitingTasks;
 * startNextTask then moves the queue head into uploadingTasks and executes it. No more than
 * MAX_CONCURRENT tasks are started from the queue while others run, so with the value 1 uploads go
 * one at a time. When a task completes, fails or is cancelled, its TaskListener removes it from
 * uploadingTasks and starts the next waiting one. Both lists are static and shared by every
 * UploadManager instance, and each access to them runs under the UploadManager.class lock, either
 * in synchronized static methods or in explicit synchronized blocks.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.download.DownloadListener2;
import com.elnoren.download.DownloadListenerAdapter;
import com.elnoren.upload.entity.UploadFileInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UploadManager {
    /**
     * Tasks already handed to execute that have not yet been removed by a callback, cancel or
     * stop; its size is compared with MAX_CONCURRENT.
     */
    private static List<UploadTask2> uploadingTasks = new ArrayList<>();
    /**
     * FIFO queue of tasks that were added but not started; startNextTask always takes the head.
     */
    private static Queue<UploadTask2> waitingTasks = new LinkedList<>();
    private static String TAG = UploadManager.class.getName();

    /**
     * With 1, a new task starts at once only when nothing is uploading; otherwise it is told it is
     * waiting.
     */
    private static final int MAX_CONCURRENT = 1;
    /**
     * Cap on waiting plus uploading tasks: with 100 already held, addTask shows a toast and drops
     * the new one.
     */
    private static final int MAX_TASKS = 100;
    /**
     * Used for the full-list toast and passed to every UploadTask2 that this instance creates.
     */
    private Context context;

    public UploadManager(Context context) {
        this.context = context;
    }

    public void addTask(UploadFileInfo info, DownloadListener2... listeners) {

        // Counts both lists; at 100 or more the task is dropped with a short toast, and no
        // listener is told.
        if (getTotalCount() >= MAX_TASKS) {
            Toast.makeText(context, "任务列表已满", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            synchronized (UploadManager.class) {
                // The task is built before the duplicate check, so a MalformedURLException from
                // the UploadTask2 constructor stops the add even for a duplicate; the exception is
                // only printed and nothing is queued.
                UploadTask2 task = createTask(info, listeners);
                // A task whose upid matches a queued or running task's id is ignored silently; the
                // lock is reentrant, so the synchronized helpers behind hasTask run inside this
                // block.
                if (hasTask(info.getUpid())) return;
                enqueueTask(task);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from addTask under the class lock, so the offer and the count check below see
     * the same state.
     */
    private void enqueueTask(UploadTask2 task) {
        // 先加入等待列表
        waitingTasks.offer(task);

        Log.i(TAG, "taskid" + task.getTaskId());

        // 根据并发数决定是否执行
        if (getUploadingCount() < MAX_CONCURRENT) {
            startNextTask();
        } else {
            // 进入等待状态，通知
            task.getNotifier().notifyWaiting(task.getTaskId());
        }
    }

    // 检查是否已在等待或上传中
    public static boolean hasTask(String taskId) {
        Log.i("UploadManager", "hasTask taskid=" + taskId);
        // Checks the waiting queue first, then the running list; each check takes the class lock
        // on its own.
        return containsTask(waitingTasks, taskId) ||
                containsTask(uploadingTasks, taskId);
    }

    private synchronized static boolean containsTask(Collection<UploadTask2> tasks, String taskId) {
        return findTask(tasks, taskId) != null;
    }


    //开始下一个任务
    public synchronized static void startNextTask() {
        // poll returns null on an empty queue, so calling this with nothing waiting does nothing.
        UploadTask2 next = waitingTasks.poll();
        if (next != null) {
            // Added before execute, so the slot is already counted as taken while execute runs.
            uploadingTasks.add(next);
            Log.i(TAG, "startTask uploadingTasks.size" + uploadingTasks.size());
            next.execute();
        }
    }

    /**
     * 检查某个任务是否正在上传
     */
    public synchronized static boolean isUploading(String taskId) {
        return containsTask(uploadingTasks, taskId);
    }

    /**
     * 检查某个任务是否在等待中
     */
    public synchronized static boolean isWaiting(String taskId) {
        return containsTask(waitingTasks, taskId);
    }


    /**
     * Searches the running list first. A running task is cancelled, announced, released and
     * removed, and its slot goes to the next waiting task. A waiting task gets the same three
     * calls and leaves the queue, and nothing new starts because no slot was freed. An unknown id
     * does nothing.
     */
    public synchronized static void cancelTask(String taskId) {
        UploadTask2 task = findTask(uploadingTasks, taskId);
        if (task != null) {
            task.cancel();
            task.getNotifier().notifyCancel(taskId);
            task.release();
            // Removing here means the later onCancel callback finds no task and does not start the
            // next one, so the next waiting task is started here.
            uploadingTasks.remove(task);
            Log.i(TAG, "cancelTask  uploadingTasks size=" + uploadingTasks.size());
            startNextTask();
            return;
        }

        UploadTask2 waitingTask = findTask(waitingTasks, taskId);
        if (waitingTask != null) {
            waitingTask.cancel();
            waitingTask.getNotifier().notifyCancel(taskId);
            waitingTask.release();
            waitingTasks.remove(waitingTask);
        }
    }

    /**
     * 彻底删除任务，无论是等待中还是上传中
     */
    public synchronized static void deleteTask(String taskId) {
        // Same steps in the same order as cancelTask: a running task frees its slot and starts the
        // next one, while a waiting one is only removed.
        UploadTask2 task = findTask(uploadingTasks, taskId);
        if (task != null) {
            task.cancel();
            task.getNotifier().notifyCancel(taskId);
            task.release();
            uploadingTasks.remove(task);
            Log.i(TAG, "deleteTask  uploadingTasks size=" + uploadingTasks.size());
            startNextTask();
            return;
        }

        UploadTask2 waitingTask = findTask(waitingTasks, taskId);
        if (waitingTask != null) {
            waitingTask.cancel();
            waitingTask.getNotifier().notifyCancel(taskId);
            waitingTask.release();
            waitingTasks.remove(waitingTask);
        }
    }

    /**
     * 根据 taskId 查找任务
     */
    private static UploadTask2 findTask(Collection<UploadTask2> tasks, String taskId) {
        // Linear search comparing each task's id with equals; returns the first match or null.
        // Every caller holds the class lock.
        for (UploadTask2 task : tasks) {
            if (task.getTaskId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Synchronized, so it reads the lists under the class lock.
     */
    public synchronized static UploadTask2 getTask(String taskId) {
        // Searches the running list before the waiting queue; returns null when neither holds the
        // id.
        UploadTask2 task = findTask(uploadingTasks, taskId);
        if (task == null) {
            task = findTask(waitingTasks, taskId);
        }
        return task;
    }


    public synchronized static int getWaitingCount() {
        return waitingTasks.size();
    }

    public synchronized static int getUploadingCount() {
        return uploadingTasks.size();
    }

    public static int getTotalCount() {
        // Each count takes the class lock separately; addTask calls this before it enters its own
        // synchronized block.
        return getWaitingCount() + getUploadingCount();
    }


    public UploadTask2 createTask(UploadFileInfo info, DownloadListener2... listeners) throws MalformedURLException {

        // Each task gets its own new TaskListener, which gathers the caller's listeners and also
        // drives the scheduling.
        UploadTask2 task = new UploadTask2(context, info, null);

        TaskListener listener = new TaskListener();
        // A null varargs array adds nothing, but the TaskListener is still attached so the queue
        // keeps moving.
        if (listeners != null) {
            for (DownloadListener2 l : listeners) {
                listener.addListener(l);
            }
        }
        task.addListener(listener);
        return task;
    }

    /**
     * An inner class that reaches the static lists; each callback frees the running slot under the
     * class lock and calls super only after the lock is released.
     */
    private class TaskListener extends DownloadListenerAdapter {
        @Override
        public void onCompleted(String taskId) {
            // 触发下一个任务
            synchronized (UploadManager.class) {
                UploadTask2 task = findTask(uploadingTasks, taskId);
                // If the id is not in the list, findTask gives null and remove(null) leaves the
                // list unchanged.
                uploadingTasks.remove(task);
                Log.i(TAG, "onCompleted  uploadingTasks size=" + uploadingTasks.size());
                startNextTask();
            }
            // Runs after the block, so the event is passed on without the lock held and after the
            // next task has been started.
            super.onCompleted(taskId);
        }

        @Override
        public void onError(String taskId, Throwable e) {
            // 出错也调度下一个
            synchronized (UploadManager.class) {
                UploadTask2 task = findTask(uploadingTasks, taskId);
                uploadingTasks.remove(task);
                Log.i(TAG, "onError  uploadingTasks size=" + uploadingTasks.size());
                startNextTask();

            }
            super.onError(taskId, e);
        }

        @Override
        public void onCancel(String taskId) {
            // 取消也调度下一个
            synchronized (UploadManager.class) {
                UploadTask2 task = findTask(uploadingTasks, taskId);
                // Null when cancelTask, deleteTask or stopAllTasks has already removed the task;
                // in that case nothing is started again here.
                if (task != null) {
                    uploadingTasks.remove(task);
                    Log.i(TAG, "onCancel  uploadingTasks size=" + uploadingTasks.size());
                    startNextTask();
                }
            }
            super.onCancel(taskId);
        }
    }

    /**
     * Looks in the running list and then the waiting queue; an unknown id is ignored.
     */
    public synchronized static void addListener(String taskId, DownloadListener2 listener) {
        UploadTask2 task = findTask(uploadingTasks, taskId);
        if (task == null) {
            task = findTask(waitingTasks, taskId);
        }
        if (task != null) {
            task.addListener(listener);
        }
    }

    public synchronized static void removeListener(String taskId, DownloadListener2 listener) {
        UploadTask2 task = findTask(uploadingTasks, taskId);
        if (task == null) {
            task = findTask(waitingTasks, taskId);
        }
        if (task != null) {
            task.removeListener(listener);
        }
    }

    /**
     * Waiting tasks only get a cancel notification, while running ones are cancelled, notified and
     * released.
     */
    public static void stopAllTasks() {
        synchronized (UploadManager.class) {
            Log.i(TAG, "stopAllTask  uploadingTasks size=" + uploadingTasks.size());

            if (waitingTasks.isEmpty() && uploadingTasks.isEmpty()) return;

            for (UploadTask2 task : waitingTasks) {
                if (task != null) {
                    task.getNotifier().notifyCancel(task.getTaskId());
                }
            }
            // The queue is emptied before the running tasks are cancelled, so nothing is left that
            // a later start could pick up.
            waitingTasks.clear();

            if (!uploadingTasks.isEmpty()) {
                for (UploadTask2 task : uploadingTasks) {
                    if (task != null) {
                        task.cancel();
                        task.getNotifier().notifyCancel(task.getTaskId());
                        task.release();
                    }
                }
            }
            // Cleared after the loop rather than inside it, because removing during a for-each
            // over an ArrayList throws ConcurrentModificationException; nothing starts afterwards
            // since both lists are now empty.
            uploadingTasks.clear();
        }
    }


}
