/*
 * Process-wide entry point over EpubDatabase that sends page-mark calls to its noteDao and
 * bookmark calls to its bookMarkDao. Where a query is scoped to a user, it fills in the current
 * puid from CReader. Write methods return the DAO result widened to long: a rowid for inserts, a
 * row count for updates and deletes. The two modifyAndGet methods first stamp the rows matched by
 * the DAO's fixed userId filter with MODIFY and the current puid, then re-read that user's rows.
 */
package com.elnoren.reader.epub.db;

import android.content.Context;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.CollectionUtils;

import java.util.List;

public class EpubDataManager {
    /**
     * Declared volatile so the double-checked lock in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile EpubDataManager instance;

    private EpubDatabase database;

    private EpubDataManager(Context context) {
        database = EpubDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static EpubDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EpubDataManager.class) {
                if (instance == null) {
                    instance = new EpubDataManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current user's page marks whose operation differs from DELETE's ordinal, ordered
     * by fileId and then contentId.
     */
    public List<PageMark> getDeletedPageMarks(String bookId) {
        return database.noteDao().getPageMarksByUserIdAndOperation(bookId, CReader.get().getUserPuid(), PageMark.OPERATION.DELETE.ordinal());
    }

    /**
     * Filters by file instead of by user, so page marks of every user in that file are included.
     */
    public List<PageMark> getDeletedPageMarks(String bookId, int fileId) {
        return database.noteDao().getPageMarksByFileIdAndOperation(bookId, fileId, PageMark.OPERATION.DELETE.ordinal());
    }

    public List<PageMark> getPageMarks(String bookId) {
        return database.noteDao().getPageMarksByUserId(bookId, CReader.get().getUserPuid());
    }

    /**
     * Every loaded row is set to MODIFY, given the current puid and saved in one batch update. The
     * returned list is read afresh by user, so the rows just updated appear in it.
     */
    public List<PageMark> modifyAndGetPageMarks(String bookId) {
        List<PageMark> pageMarks = database.noteDao().getPageMarks(bookId);
        if (!CollectionUtils.isEmpty(pageMarks)) {
            for (int i = 0; i < pageMarks.size(); i++) {
                pageMarks.get(i).setOperation(PageMark.OPERATION.MODIFY.ordinal());
                pageMarks.get(i).setPuid(CReader.get().getUserPuid());
            }
            database.noteDao().updatePageMarks(pageMarks);
        }
        return getDeletedPageMarks(bookId);
    }

    public long insertPageMark(PageMark pageMark) {
        return database.noteDao().insertPageMark(pageMark);
    }

    public long replacePageMark(PageMark pageMark) {
        return database.noteDao().replacePageMark(pageMark);
    }

    public long updatePageMark(PageMark pageMark) {
        return database.noteDao().updatePageMark(pageMark);
    }

    public long deletePageMarkByUuid(String bookId, String uuid) {
        return database.noteDao().deletePageMarkByUuid(bookId, uuid);
    }

    public long deletePageMark(PageMark pageMark) {
        return database.noteDao().deletePageMark(pageMark);
    }

    /**
     * Returns the current user's bookmarks whose operation is anything other than DELETE's
     * ordinal.
     */
    public List<BookMarks> getDeletedBookMarks(String bookId) {
        return database.bookMarkDao().getByBookIdAndUserExcludingOperation(bookId, CReader.get().getUserPuid(), BookMarks.OPERATION.DELETE.ordinal());
    }

    public List<BookMarks> getBookMarks(String bookId) {
        return database.bookMarkDao().getByBookIdAndUser(bookId, CReader.get().getUserPuid());
    }

    /**
     * Same flow as modifyAndGetPageMarks: loaded rows are stamped with MODIFY and the current
     * puid, saved together through updateList, and then the user's non-DELETE bookmarks are
     * re-read.
     */
    public List<BookMarks> modifyAndGetBookMarks(String bookId) {
        List<BookMarks> bookMarks = database.bookMarkDao().getByBookId(bookId);
        if (!CollectionUtils.isEmpty(bookMarks)) {
            for (int i = 0; i < bookMarks.size(); i++) {
                bookMarks.get(i).setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                bookMarks.get(i).setUserId(CReader.get().getUserPuid());
            }
            database.bookMarkDao().updateList(bookMarks);
        }
        return getDeletedBookMarks(bookId);
    }

    public long insertBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().insert(bookMarks);
    }

    public long replaceBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().insertOrReplace(bookMarks);
    }

    public long updateBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().update(bookMarks);
    }

    public long deleteBookMarkByUuid(String bookId, String uuid) {
        return database.bookMarkDao().deleteByBookIdAndUuid(bookId, uuid);
    }

    public long deleteBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().delete(bookMarks);
    }

    /**
     * Goes through insertOrReplace, so a stored font that clashes with the new row is overwritten
     * instead of causing an error.
     */
    public long saveBookFont(BookFont bookFont) {
        return database.bookFontDao().insertOrReplace(bookFont);
    }

    public BookFont getBookFont(String bookId) {
        return database.bookFontDao().findByObjectId(bookId);
    }
}
