/*
 * Single access point to CReaderDatabase for per-user reading preferences and per-user, per-book
 * reading records. Plain getters query the DAOs on the caller's thread, while the Live getters
 * return the DAOs' LiveData. Save and update methods wrap their work in a LiveDataLoader. They
 * report a Resource2 holding true on success, or false with a message when nothing was written or
 * an exception was thrown.
 */
package com.elnoren.reader;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.reader.db.CReaderDatabase;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.LiveDataLoader;
import com.elnoren.reader.epub.Resource2;

public class ReaderRepository {
    // For Singleton instantiation
    private static ReaderRepository instance;

    /**
     * Obtained with the application context, so this process-long singleton holds no activity.
     */
    private CReaderDatabase database;


    private ReaderRepository(Context context) {
        database = CReaderDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * Double-checked locking builds the repository once; the context passed on later calls is
     * ignored.
     */
    public static ReaderRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ReaderRepository.class) {
                if (instance == null) {
                    instance = new ReaderRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    public LiveData<Preference> getPreferenceLive(@NonNull String userId) {
        return database.preferenceDao().getLive(userId);
    }

    /**
     * Queries synchronously on the calling thread; use getPreferenceLive to observe changes
     * instead.
     */
    public Preference getPreference(String userId) {
        return database.preferenceDao().get(userId);
    }

    public LiveData<Resource2<Boolean>> savePreference(Preference updatePref) {
        LiveDataLoader<Preference, Boolean> liveData = new LiveDataLoader<Preference, Boolean>() {
            @Override
            @NonNull
            protected Resource2<Boolean> loadInBackground(Preference data) {
                try {
                    // Works as an upsert keyed on user id: whether a row is already stored decides
                    // between insert and update.
                    Preference bdPref = database.preferenceDao().get(data.getUserId());
                    if (bdPref == null) {
                        long rId = database.preferenceDao().insert(data);
                        // The insert returns a row id, and a value of 0 or less is reported as a
                        // failed save.
                        if (rId > 0) {
                            return Resource2.success(true);
                        } else {
                            return Resource2.error("保存失败", false);
                        }
                    } else {
                        // A result of 0 or less from update is reported as an update failure.
                        int rU = database.preferenceDao().update(data);
                        if (rU > 0) {
                            return Resource2.success(true);
                        } else {
                            return Resource2.error("更新失败", false);
                        }
                    }
                } catch (Exception e) {
                    // Any exception becomes an error result carrying its message, so the LiveData
                    // observer sees the failure instead of the caller.
                    e.printStackTrace();
                    return Resource2.error(e.getMessage(), false);
                }
            }
        };
        return liveData.load(updatePref);
    }

    /**
     * Unlike savePreference, this neither looks up nor inserts a row. A modify result of 0 or less
     * is reported as a failure.
     */
    public LiveData<Resource2<Boolean>> updatePreference(Preference data) {
        LiveDataLoader<Preference, Boolean> liveData = new LiveDataLoader<Preference, Boolean>() {
            @Override
            @NonNull
            protected Resource2<Boolean> loadInBackground(Preference data) {
                try {
                    int rU = database.preferenceDao().modify(data);
                    if (rU > 0) {
                        return Resource2.success(true);
                    }else {
                        return Resource2.error("保存失败", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Resource2.error(e.getMessage(), false);
                }
            }
        };
        return liveData.load(data);
    }

    public LiveData<ReadingRecord> getReadingRecordLive(@NonNull String userId, @NonNull String bookId) {
        return database.readingRecordDao().getLive(userId, bookId);
    }

    /**
     * Synchronous lookup by user and book id. ReadingRecordLoader calls it from its background
     * executor.
     */
    public ReadingRecord getReadingRecord(@NonNull String userId, @NonNull String bookId) {
        return database.readingRecordDao().get(userId, bookId);
    }


    public LiveData<Resource2<Boolean>> saveReadingRecord(ReadingRecord updateRecord) {
        LiveDataLoader<ReadingRecord, Boolean> liveData = new LiveDataLoader<ReadingRecord, Boolean>() {
            @Override
            @NonNull
            protected Resource2<Boolean> loadInBackground(ReadingRecord data) {
                try {
                    // Keyed on user and book id. A missing row is inserted as given, even when its
                    // page values are zero.
                    ReadingRecord bdRecord = database.readingRecordDao().get(data.getUserId(), data.getBookId());
                    if (bdRecord == null) {
                        long rId = database.readingRecordDao().insert(data);
                        if (rId > 0) {
                            return Resource2.success(true);
                        } else {
                            return Resource2.error("保存失败", false);
                        }
                    } else {
                        // A zero page number or page count marks the incoming position as
                        // incomplete, so both are restored from the stored record while the other
                        // fields still come from the incoming one. Example: stored 12 of 300 and
                        // incoming 0 of 300 are saved as 12 of 300.
                        if (data.getPageNumber() == 0 || data.getPageCount() == 0) {
                            data.setPageNumber(bdRecord.getPageNumber());
                            data.setPageCount(bdRecord.getPageCount());
                        }
                        int rU = database.readingRecordDao().update(data);
                        if (rU > 0) {
                            return Resource2.success(true);
                        } else {
                            return Resource2.error("更新失败", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Resource2.error(e.getMessage(), false);
                }
            }
        };
        return liveData.load(updateRecord);
    }
}
