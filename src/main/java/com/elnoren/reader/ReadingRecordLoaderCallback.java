package com.elnoren.reader;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;

/**
 * Hears, on the main thread, the reading record ReadingRecordLoader found for a book (null when
 * the user has none).
 */
public interface ReadingRecordLoaderCallback {
    void onComplete(String puid, CBook book, ReadingRecord record);
}
