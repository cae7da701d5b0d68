/*
 * Runs chapter downloads in the background, unzips each finished file and records progress in
 * local storage. onStartCommand takes course info, chapters, passwords, share text and download
 * URLs from the Intent. It stores them in static maps keyed by course id or by the
 * courseId_chapterId tag, then enqueues one task per URL. The listener set up in onCreate saves
 * each progress and end event through RkCourseDao and RkChapterDao and posts events on EventBus; a
 * completed task is extracted and its chapter marked unzipped. LabelFlag events cancel single
 * tasks, and onDestroy cancels every task still in taskMap.
 */
package com.elnoren.mobile.rklive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.NetworkHeaders;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.model.DownloadProgress;
import com.elnoren.mobile.rklive.model.LabelFlag;
import com.elnoren.mobile.rklive.model.ResourceKey;
import com.elnoren.mobile.rklive.model.SessionToken;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 下载service
 */
public class RkDownloadService extends Service {

    private static final int startFlag = 1;
    /**
     * The maps are static, so their entries outlive a single service instance within the process.
     * courseInfoMap, shareMap and timeStampMap are keyed by course id such as "12". chapterMap,
     * taskMap and passwordMap are keyed by the tag such as "12_7".
     */
    private static final Map<String, RkCourseInfoEntity> courseInfoMap = new HashMap<>();  //下载的课程信息列表
    private static final Map<String, RkChapterEntity> chapterMap = new HashMap<>();  // 下载的章节列表
    private static final Map<String, DownloadTask> taskMap = new HashMap<>();  // 下载任务列表
    private static final Map<String, String> shareMap = new HashMap<>();  // 下载的课程分享信息列表
    private static final Map<String, String> passwordMap = new HashMap<>();  // 下载的密码列表
    private static final Map<String, String> timeStampMap = new HashMap<>();  // 课程的时间戳列表
    public static final String TIME_STAMP_KEY = "time_stamp";  // 课程的时间戳
    public static final String COURSE_INFO_KEY = "course_info";  //课程信息key
    public static final String CHAPTER_INFO_KEY = "chapter_info";  //章节信息key
    public static final String DOWNLOAD_INFO_KEY = "download_info";  //课程下载地址信息key
    public static final String PASSWORD_INFO_KEY = "password_info";
    public static final String SHARE_INFO_KEY = "share_info";  //课程分享信息key
    /**
     * Holds only the value from the latest Intent; per-course values are kept in timeStampMap.
     */
    private String timeStamp;  //课程的时间戳
    private final ZipExtractor fileDownloader = new ZipExtractor();  //课程解压器
    /**
     * Rebuilt from contextBuilder on each onStartCommand, so setupDownloader must already have run
     * in onCreate.
     */
    private DownloadContext.Builder taskBuilder;
    private DownloadContext.QueueSet contextBuilder;
    private DownloadListener downloadListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册事件总线
        registerBus();
        // 数据准备
        setupDownloader();
    }

    /**
     * Must run before onStartCommand, which builds tasks from contextBuilder. Every task built
     * from it carries the User-Agent and Accept-Language headers. At most two tasks run at once,
     * because the limit is set on the library's global dispatcher.
     */
    private void setupDownloader() {
        contextBuilder = new DownloadContext.QueueSet();
        // 设置共有请求头，为所有任务添加公共请求头信息
        Map<String, List<String>> headMap = new HashMap<>(2);
        headMap.put("User-Agent", Collections.singletonList(NetworkUtils.USER_AGENT));
        headMap.put("Accept-Language", Collections.singletonList(NetworkHeaders.getAcceptLanguage()));
        contextBuilder.setHeaderMapFields(headMap);
        com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher.setMaxParallelRunningCount(2);
        downloadListener = new DownloadListener1() {
            @Override
            public void connected(@NonNull DownloadTask task, int i, long currentOffset, long totalLength) {
            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // State is saved before the progress event is posted, so a receiver that reads
                // storage sees the newest sizes.
                onProgress(task, currentOffset, totalLength);
                // 推送下载进程
                DownloadProgress progress = new DownloadProgress(task, currentOffset, totalLength);
                EventBus.getDefault().post(progress);
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause resumeFailedCause) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull Listener1Assist.Listener1Model model) {
                // Only CANCELED and COMPLETED are handled. Any other end cause, such as an error,
                // leaves storage and the maps unchanged.
                if (cause == EndCause.CANCELED) {
                    // 取消下载
                    saveTaskState(task, RkChapterEntity.CANCEL_DOWNLOAD, -1, -1);
                    // tag 1 存放取消时是否需要通知界面
                    if (task.getTag(1) == null) {
                        // Tag 1 is set only by cancelDownloadTask. Without it, no screen is told
                        // about the cancel.
                        return;
                    }
                    // 准备停止请求列表的响应
                    if ((boolean) task.getTag(1)) {
                        // 发送标识到activity中去刷新
                        EventBus.getDefault().post(new SessionToken(task.getTag().toString()));
                        // Removing tag 1 means a later cancel of the same task posts no further
                        // SessionToken unless a new LabelFlag sets the tag again.
                        task.removeTag(1);
                    }
                }
                // Passes 0 for isStartDownload and -1 for both sizes, so the stored byte counts
                // keep their last progress values. The event posted with -1, -1 is the task's
                // final progress event.
                if (cause == EndCause.COMPLETED) {
                    String key = task.getTag().toString();
                    // 结束时也是要保存下状态
                    saveTaskState(task, 0, -1, -1);

                    //推送下载进程
                    DownloadProgress progress = new DownloadProgress(task, -1, -1);
                    EventBus.getDefault().post(progress);
                    // Cleanup comes after saving, because saveTaskState looks up the chapter and
                    // course in the maps that removeTask clears.
                    removeTask(key);
                }

            }
        };
    }

    /**
     * 开始解压任务
     *
     * @param task
     */
    private void startUnzipTask(DownloadTask task) {
        // The tag, such as "12_7", is the key for passwordMap. The stored value is hashed twice to
        // form the archive password, and the entry is dropped when extraction succeeds or fails.
        String courseId = task.getTag().toString();
        String password = HashUtils.hash(HashUtils.hash(passwordMap.get(courseId)));
        // Extracts into the current account's download directory and reports the outcome through
        // the callbacks.
        fileDownloader.extractAsync(task.getFile(), getDownloadDir(), password, courseId, new ZipExtractor.ExtractCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String courseId) {
                passwordMap.remove(courseId);
                //解压成功，修改数据
                markUnzipped(courseId);
                ResourceKey resourceKey = new ResourceKey(courseId);
                EventBus.getDefault().post(resourceKey);
            }

            @Override
            public void onError(String ex) {
                // onError gets the error text, not the course id, so the tag of this task is used
                // as the key.
                passwordMap.remove(courseId);
                ToastUtils2.showToast(getApplicationContext(), R.string.ys_download_error);
            }
        });
    }

    /**
     * Splits the courseId_chapterId key to find that chapter for the current account; for example,
     * "12_7" gives the selection puid=<current puid> and course_id=12 and id=7. Only the first
     * match is updated, and nothing is saved if there is no match.
     */
    private void markUnzipped(String courseId) {
        String courseIndex = courseId.split("_")[0];
        String chapterIndex = courseId.split("_")[1];
        String selection = "puid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + " and course_id=" + courseIndex + " and id=" + chapterIndex;
        List<RkChapterEntity> temChapterList = RkChapterDao.getInstance(getApplicationContext()).queryChapters(selection);
        if (temChapterList != null && temChapterList.size() > 0) {
            RkChapterEntity mChapterItem = temChapterList.get(0);
            mChapterItem.setUnzipStatus(RkChapterEntity.UN_ZIPPED);
            RkChapterDao.getInstance(getApplicationContext()).saveChapter(mChapterItem);
        }
    }

    private void onProgress(DownloadTask task, long current, long total) {
        saveTaskState(task, RkChapterEntity.START_DOWNLOAD, current, total);
    }

    /**
     * 保存列表信息
     *
     * @param task
     * @param current
     * @param total
     */
    private void saveTaskState(DownloadTask task, int isStartDownload, long current, long total) {
        // The part of the tag before the underscore selects the course, so "12_7" reads course
        // "12" from the course-level maps.
        String tag = task.getTag().toString();
        String courseId = tag.split("_")[0];
        RkCourseInfoEntity discountCourseInfo = courseInfoMap.get(courseId);
        // The course row is saved again on every call, refreshed with the latest time stamp, share
        // text and current account.
        if (discountCourseInfo != null) {
            discountCourseInfo.setTimeStamp(timeStampMap.get(courseId));
            discountCourseInfo.setShare(shareMap.get(courseId));
            discountCourseInfo.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            RkCourseDao.getInstance(getApplicationContext()).save(discountCourseInfo);
        }

        RkChapterEntity chapterItem = chapterMap.get(tag);
        if (chapterItem != null) {
            File file = task.getFile();
            if (file != null) {
                String path = file.getPath();
                // Strips the extension, so a file "/dir/a.zip" is stored as "/dir/a".
                chapterItem.setFilePath(path.substring(0, path.lastIndexOf(".")));
            }
            if (discountCourseInfo != null)
                chapterItem.setClassify(discountCourseInfo.getClassify());
            // Cancel and completion pass -1, so these checks keep the last positive sizes reported
            // by progress.
            if (current > 0) {
                chapterItem.setCurrentSize(current);
            }
            if (total > 0) {
                chapterItem.setTotalSize(total);
            }
            // Stores the ordinal of the library's status for this task, not one of the
            // RkChapterEntity constants.
            chapterItem.setDownloadStatus(StatusUtil.getStatus(task).ordinal());
            // Each save resets the chapter to not unzipped; markUnzipped changes this after
            // extraction succeeds.
            chapterItem.setUnzipStatus(RkChapterEntity.UN_ZIP);
            chapterItem.setCourseName(discountCourseInfo == null ? "" : discountCourseInfo.getCourseName());
            chapterItem.setTimeStamp(timeStampMap.get(courseId));
            chapterItem.setShare(shareMap.get(String.valueOf(chapterItem.getCourseId())));
            chapterItem.setExpiryTime(discountCourseInfo == null ? "" : discountCourseInfo.getExpiryTime());
            chapterItem.setStartDownload(isStartDownload);
            chapterItem.setDownloadUrl(task.getUrl());
            chapterItem.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            chapterItem.setSubRoomId(passwordMap.get(task.getTag()));
            RkChapterDao.getInstance(getApplicationContext()).saveChapter(chapterItem);
        }

        // Extraction starts whenever the library reports this task as completed. It comes after
        // the chapter row is saved, so markUnzipped can find that row.
        if (StatusUtil.isCompleted(task)) {
            startUnzipTask(task);
        }
    }

    /**
     * 移除下载任务
     */
    private void removeTask(String key) {
        // Course-level entries are kept while any other chapter of the same course remains in
        // chapterMap. For example, with "12_7" and "12_8" queued, finishing "12_7" leaves course
        // 12's info, share text and time stamp in place.
        String courseId = key.split("_")[0];
        taskMap.remove(key);
        chapterMap.remove(key);
        // 是否需要删除列表
        boolean isRemoveList = true;
        Set<Map.Entry<String, RkChapterEntity>> entrySet = chapterMap.entrySet();
        for (Map.Entry<String, RkChapterEntity> entry : entrySet) {
            String chapterIndex = entry.getKey();
            if (chapterIndex.split("_")[0].equals(courseId)) {
                isRemoveList = false;
                break;
            }
        }

        if (isRemoveList) {
            courseInfoMap.remove(courseId);
            shareMap.remove(courseId);
            timeStampMap.remove(courseId);
        }
    }

    private String getDownloadDir() {
        String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Uses one directory per account and creates it if missing, so each user's downloads and
        // extracted files are kept apart.
        String savePath = RkConstants.DOWNLOAD_DIR + "/" + currentPuid;
        // 创建
        File file = new File(savePath);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        return savePath;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start rebinds the builder to the current account's directory and limits progress
        // callbacks to one per 1200 ms for each task.
        taskBuilder = contextBuilder.setParentPath(getDownloadDir()).setMinIntervalMillisCallbackProcess(Integer.valueOf(1200)).commit();
        if (intent != null) {
            timeStamp = intent.getStringExtra(TIME_STAMP_KEY);
            String shareInfo = intent.getStringExtra(SHARE_INFO_KEY);
            // The Intent must carry the course info, the chapter list and the download map,
            // because each is used without a null check.
            RkCourseInfoEntity courseInfo = intent.getParcelableExtra(COURSE_INFO_KEY);
            courseInfoMap.put(String.valueOf(courseInfo.getId()), courseInfo);
            shareMap.put(String.valueOf(courseInfo.getId()), shareInfo);
            timeStampMap.put(String.valueOf(courseInfo.getId()), timeStamp);
            ArrayList<RkChapterEntity> chapterInfo = intent.getParcelableArrayListExtra(CHAPTER_INFO_KEY);
            for (RkChapterEntity chapterItem : chapterInfo) {
                // Chapters are keyed by getTag, so the keys of the download map must use the same
                // courseId_chapterId form for saveTaskState to find them.
                chapterMap.put(chapterItem.getTag(), chapterItem);
            }

            Map<String, String> passwordInfo = (Map<String, String>) intent.getSerializableExtra(PASSWORD_INFO_KEY);
            if (passwordInfo != null && passwordInfo.size() > 0)
                passwordMap.putAll(passwordInfo);

            Map<String, String> downloadInfo = (Map<String, String>) intent.getSerializableExtra(DOWNLOAD_INFO_KEY);
            startTasks(downloadInfo);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each map entry becomes one task, with the entry key as its tag and the value as its URL, so
     * the array length equals the map size. All tasks are enqueued together with the shared
     * listener.
     */
    private void startTasks(Map<String, String> downloadInfo) {
        int tasksLength = downloadInfo.size();
        DownloadTask[] tasks = new DownloadTask[tasksLength];
        int i = 0;
        Set<Map.Entry<String, String>> entrySet = downloadInfo.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            DownloadTask taskItem = taskBuilder.bind(entry.getValue());
            // 将标签设置给定义的key
            taskItem.setTag(entry.getKey());
            tasks[i] = taskItem;
            i++;
            taskMap.put(entry.getKey(), taskItem);
        }
        DownloadTask.enqueue(tasks, downloadListener);
    }

    @Subscribe
    public void cancelDownloadTask(LabelFlag tag) {
        String labelFlag = tag.getLabel();
        boolean isCancel = tag.isEnabled();
        // 停止或者重新开始
        DownloadTask task = taskMap.get(labelFlag);
        if (task != null) {
            task.addTag(1, isCancel);
            DownloadTask[] tasks = new DownloadTask[1];
            tasks[0] = task;
            DownloadTask.cancel(tasks);
        }

    }

    /**
     * 注册bus
     */
    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        // Collects every non-null task still in taskMap and cancels them in one call. This
        // includes tasks cancelled earlier, which are not removed from the map.
        List<DownloadTask> taskList = new ArrayList<>();
        Set<Map.Entry<String, DownloadTask>> entrySet = taskMap.entrySet();
        for (Map.Entry<String, DownloadTask> entry : entrySet) {
            DownloadTask task = entry.getValue();
            if (task != null)
                taskList.add(task);
        }
        if (taskList.size() > 0) {
            DownloadTask[] downloadArr = new DownloadTask[taskList.size()];
            for (int i = 0, size = taskList.size(); i < size; i++)
                downloadArr[i] = taskList.get(i);
            DownloadTask.cancel(downloadArr);
        }
    }
}
