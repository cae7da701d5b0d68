/*
 * Copies download records onto the bookshelf once per install. needsMove reports whether the
 * migration flag is still unset, and moveDownloadsToShelf does the work on a new thread, then
 * stores the app version name as the flag. Category-1 tasks are first merged by enclosure so that
 * one task stands for each group. Each remaining task's content is parsed into a Book, and books
 * whose ssid is not already on the shelf are inserted. moveDownloadsToShelf does not check the
 * flag, so callers check needsMove first.
 */
package com.elnoren.mobile.downloadspecial.util;

import android.content.Context;

import com.android.common.utils.VersionUtil;
import com.elnoren.bookshelf.util.BookFinder;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 将下载记录迁移到书架中（根据content字段解析图书，不存在时添加到书架）
 */
public class ShelfMigrator {

    public static final String MOVE_FLAG_KEY = "moveDownloadToBookShelf";

    /**
     * Holds no state, so each call returns an independent migrator.
     */
    public static ShelfMigrator create() {
        return new ShelfMigrator();
    }

    // 尚未记录迁移标志时返回true
    public boolean needsMove(Context context) {
        String flag = PreferenceUtils.getString(context, MOVE_FLAG_KEY, "");
        // Any stored value counts as already migrated.
        return StringUtils.isEmpty(flag);
    }

    /*
     * 将已下载的记录迁移到书架中
     * */
    public void moveDownloadsToShelf(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context appContext = context.getApplicationContext();
                    ShelfDao shelfDao = new SqliteShelfDao(appContext);

                    List<DownloadTask> tasks = DownloadManager2.getInstance(appContext).getTaskList();
                    if (tasks == null || tasks.isEmpty()) {
                        // Returning here leaves the flag unset, so needsMove stays true and a
                        // later call tries again; the early return below and the catch block do
                        // the same.
                        return;
                    }
                    // Reverses the returned list in place; merging then keeps the first task of
                    // each enclosure in this reversed order as its group's representative.
                    Collections.reverse(tasks);
                    // Returns the same list with the merged category-1 tasks removed, so tasks of
                    // other cateIds are still in it.
                    List<DownloadTask> categoryOneTasks = mergeCategoryOneTasks(tasks);
                    if (categoryOneTasks.isEmpty()) return;
                    for (DownloadTask task : categoryOneTasks) {
                        String content = task.getContent();
                        if (StringUtils.isEmpty(content))
                            continue;
                        Book book = BookFinder.parseBook(content);
                        if (book == null)
                            continue;
                        // cateId 0 tasks move only once FINISHED and get source 12. Every other
                        // task, including merged category-1 representatives, moves whatever its
                        // state and gets source 13.
                        if (task.getCateId() == 0) {
                            book.book_source = 12;
                            if (task.getDownloadState() != DownloadState.FINISHED)
                                continue;
                        } else {
                            book.book_source = 13;
                        }
                        book.completed = 1;

                        // Checking by ssid means a rerun after a failure does not add the same
                        // book twice.
                        if (!shelfDao.isExist(book.ssid)) {
                            shelfDao.insert(book);
                        }

                    }

                    // Written only after the loop finishes without an exception, which marks the
                    // migration done for needsMove.
                    PreferenceUtils.putString(appContext, MOVE_FLAG_KEY, VersionUtil.getAppVersionName(appContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 按enclosure合并cateId为1的任务，被合并的任务从列表中移除
    private List<DownloadTask> mergeCategoryOneTasks(List<DownloadTask> tasks) {
        List<DownloadTask> categories = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getCateId() != 1)
                continue;
            boolean hasAdd = false;
            for (DownloadTask category : categories) {
                // Category-1 tasks need a non-null enclosure, since equals is called on it.
                if (category.getEnclosure().equals(task.getEnclosure())) {
                    hasAdd = true;
                }
            }
            if (hasAdd) {
                for (DownloadTask category : categories) {
                    if (task.getEnclosure().equals(category.getEnclosure())) {
                        category.setSum(category.getSum() + 1);
                        if (task.getDownloadState() == DownloadState.FINISHED) {
                            category.setCount(category.getCount() + 1);
                        }
                        category.setTotalSize(category.getTotalSize() + task.getFinishedSize());
                        tasks.remove(task);
                        // Removing the current element shifts the rest left; i-- makes the next
                        // pass read the element that moved into slot i, so none is skipped.
                        i--;
                        break;
                    }
                }
            } else {
                task.setSum(1);
                if (task.getDownloadState() == DownloadState.FINISHED) {
                    task.setCount(1);
                }
                categories.add(task);
            }
        }
        return tasks;
    }
}
