package com.elnoren.reader.db;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader database keeps one reading record per user and book (what the shelf shows as a
 * book's progress) and one preference row per user. One test method: the database is a process
 * singleton.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDatabaseRulesTest {

    @Test
    public void recordsAreKeptPerUserAndBookAndPreferencesPerUser() {
        Context context = RuntimeEnvironment.application;
        CReaderDatabase.ReadingRecordDao dao = CReaderDatabase.getInstance(context).readingRecordDao();

        assertTrue(dao.insert(new ReadingRecord("u1", "book-7", 12, 300, "{\"fileId\":2}")) > 0);
        assertEquals(-1, dao.insert(new ReadingRecord("u1", "book-7", 13, 300, null)));
        assertEquals(1, dao.update(new ReadingRecord("u1", "book-7", 40, 300, "{\"fileId\":5}")));

        ReadingRecord record = dao.get("u1", "book-7");
        assertEquals(40, record.getPageNumber());
        assertEquals(300, record.getPageCount());
        assertEquals("{\"fileId\":5}", record.getLocation());
        assertNull(dao.get("u2", "book-7"));

        // One preference row per user: a second save of the same user changes that row.
        CReaderDatabase.PreferenceDao prefs = CReaderDatabase.getInstance(context).preferenceDao();
        Preference pref = new Preference();
        pref.setUserId("u9");
        pref.setTextLevel(3);
        pref.setFontId_ZH("kai");
        assertTrue(prefs.insert(pref) > 0);
        pref.setTextLevel(5);
        assertEquals(1, prefs.modify(pref));

        Preference stored = prefs.get("u9");
        assertEquals(5, stored.getTextLevel());
        assertEquals("kai", stored.getFontId_ZH());
    }
}
