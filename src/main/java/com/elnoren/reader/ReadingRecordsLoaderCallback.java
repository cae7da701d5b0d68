package com.elnoren.reader;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;

import java.util.List;

/**
 * Hears, on the main thread, the reading records ReadingRecordLoader found for a list of books.
 */
public interface ReadingRecordsLoaderCallback {
    void onComplete(String puid, List<CBook> books, List<ReadingRecord> records);
}
