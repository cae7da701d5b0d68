package com.elnoren.dao;

import android.content.Context;

import com.elnoren.bookshelf.dao.BooksProviderMgr;
import com.elnoren.document.Book;
import com.elnoren.document.BookNote;
import com.elnoren.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shelf's book table through its provider: a book is added once, found again with what was
 * stored, and its md5 (what the file import fills in later) is updated in place; a book note that
 * replaces a highlight takes the place of the notes it covers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookDaoRulesTest {

    @Test
    public void bookIsAddedOnceFoundAgainAndItsMd5Updated() {
        Robolectric.setupContentProvider(BooksProviderMgr.class, AppConstants.PROVIDER_AUTHORITY);
        Context context = RuntimeEnvironment.application;
        SqliteBookDao books = new SqliteBookDao(context);

        Book book = new Book();
        book.ssid = "s-1001";
        book.title = "Optics";
        book.bookType = 1;
        book.bookPath = "/books/s-1001.pdf";
        assertTrue(books.insertIfNotExist(book));
        assertFalse(books.insertIfNotExist(book));
        assertTrue(books.exist("s-1001"));

        assertTrue(books.updateMd5("s-1001", "9e107d9d372bb6826bd81d3542a419d6"));
        Book stored = books.getBook("s-1001");
        assertEquals("Optics", stored.title);
        assertEquals("/books/s-1001.pdf", stored.bookPath);
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", stored.md5);
        assertFalse(books.exist("s-404"));
    }

    @Test
    public void aHighlightOverSeveralParagraphsReplacesTheNoteItCovers() {
        BookNoteDao notes = new BookNoteDao(RuntimeEnvironment.application);
        notes.insertNote("n-2002", 1, 2, 2, 5, 9, "inside", 0, 1);
        BookNote wide = new BookNote();
        wide.setBookId("n-2002");
        wide.setFileId(1);
        wide.setbContentId(1);
        wide.setbOffset(40);
        wide.seteContentId(3);
        wide.seteOffset(10);
        wide.setNote("across");
        notes.replaceNote(wide);
        assertEquals(1, notes.getNotesByFile("n-2002", 1).size());
        assertEquals("across", notes.getNotesByFile("n-2002", 1).get(0).getNote());
    }
}
