/*
 * Reads reading records from ReaderRepository on a background thread and delivers them to
 * callbacks on the main thread. Both entry points queue a task on one shared executor, so requests
 * from all instances run one at a time in submission order. Each task fills in a missing book id
 * from calcId before the lookup, then posts the result through a main-looper Handler.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.router.reader.bean.CBook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阅读记录加载类
 * <p>
 * 在单线程池中拿阅读记录
 * <p>
 * usage：
 * loader = new ReadingRecordLoader(context);
 * loader.loadReadingRecord("puid", book, callback);
 */
public class ReadingRecordLoader {

    /**
     * Static, so every loader instance shares this one worker thread and its queue.
     */
    private static final ExecutorService SERIAL_EXECUTOR =
            Executors.newSingleThreadExecutor();

    private Context mContext;

    private static Handler mHandler;

    public ReadingRecordLoader(Context context){
        // Keeps the application context so queued tasks do not hold an activity.
        this.mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * 加载书籍阅读记录的
     */
    public void loadReadingRecord(String puid, CBook cBook, ReadingRecordLoaderCallback readingRecordLoaderCallback) {
        // With no callback there is nowhere to deliver a result, so no task is queued.
        if (readingRecordLoaderCallback == null) {
            return;
        }
        SERIAL_EXECUTOR.execute(new ReadingRecordTask(puid, cBook, readingRecordLoaderCallback));
    }

    public void loadReadingRecords(String puid, List<CBook> bookList, ReadingRecordsLoaderCallback readingRecordsLoaderCallback) {
        if (readingRecordsLoaderCallback == null) {
            return;
        }
        SERIAL_EXECUTOR.execute(new ReadingRecordsTask(puid, bookList, readingRecordsLoaderCallback));
    }

    private final class ReadingRecordTask implements Runnable {
        String puid;
        CBook cBook;
        ReadingRecordLoaderCallback callback;

        ReadingRecordTask(String puid, CBook cBook, ReadingRecordLoaderCallback callback) {
            this.puid = puid;
            this.cBook = cBook;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Changes the caller's CBook: a book without an id gets calcId's value, which stays on
            // the object after the call.
            if (CollectionUtils.isEmpty(cBook.getId())) {
                cBook.setId(cBook.calcId());
            }
            // If calcId also gives an empty id, nothing is posted and the callback is never
            // called.
            if (!CollectionUtils.isEmpty(cBook.getId())) {
                final ReadingRecord readingRecord = ReaderRepository.getInstance(mContext).getReadingRecord(puid, cBook.getId());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(puid, cBook, readingRecord);
                        }
                    }
                });
            }
        }
    }

    private final class ReadingRecordsTask implements Runnable {
        String puid;
        List<CBook> bookList;
        ReadingRecordsLoaderCallback callback;

        ReadingRecordsTask(String puid, List<CBook> bookList, ReadingRecordsLoaderCallback callback) {
            this.puid = puid;
            // Copies the list so later changes to the caller's list do not reach the task. The
            // CBook objects are still shared and may have ids assigned.
            this.bookList = new ArrayList<>();
            if (bookList != null) {
                this.bookList.addAll(bookList);
            }
            this.callback = callback;
        }

        @Override
        public void run() {
            final List<ReadingRecord> readingRecords = new ArrayList<>();
            for (CBook cBook : bookList) {
                if (CollectionUtils.isEmpty(cBook.getId())) {
                    cBook.setId(cBook.calcId());
                }
                // Books without a usable id are skipped, so the result list can be shorter than
                // bookList and its positions need not match the books.
                if (!CollectionUtils.isEmpty(cBook.getId())) {
                    readingRecords.add(ReaderRepository.getInstance(mContext).getReadingRecord(puid, cBook.getId()));
                }
            }
            // Posted even when bookList was null or empty, in which case the callback receives an
            // empty record list.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onComplete(puid, bookList, readingRecords);
                    }
                }
            });
        }
    }
}
