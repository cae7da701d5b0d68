package com.elnoren.bookshelf.util;

import com.elnoren.document.Book;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Rules of the reader part's shelf and page helpers: the book a special-topic download describes
 * (what the chapter download and the shelf migration put on the shelf), the shelf search key, and
 * the bookmark place record a page gives and a bookmark reads back, the notes of a page's marks
 * that the app hands the reader, and where the page-image reader's progress bar puts a page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @Test
    public void specialTopicDownloadGivesItsShelfBook() {
        String json = "{\"key\":\"special_8812\",\"downUrl\":\"http://special.courses.example/pkg/8812.epub?v=2\","
                + "\"packageSize\":1024,\"content\":{\"appname\":\"Optics\",\"logopath\":\"http://img.example/c.png\","
                + "\"otherConfig\":{\"author\":\"Lee\"}}}";
        Book book = BookFinder.parseBook(json);
        assertEquals("8812", book.ssid);
        assertEquals("Optics", book.title);
        assertEquals("Lee", book.author);
        assertEquals("http://img.example/c.png", book.cover);
        assertEquals("http://special.courses.example/pkg/8812.epub?v=2", book.bookProtocol);
        assertEquals(Book.getBookType(".epub"), book.bookType);
    }

    @Test
    public void downloadWithoutKeyOrValidJsonGivesNoBook() {
        assertNull(BookFinder.parseBook("{\"downUrl\":\"http://a.example/x.pdf\"}"));
        assertNull(BookFinder.parseBook("not json"));
        assertNull(BookFinder.parseBook(null));
    }

    @Test
    public void shelfSearchKeyIsTrimmedWithSingleSpaces() {
        assertEquals("Modern Optics", BookFinder.normalizeTitle("  Modern \t Optics "));
        assertEquals("", BookFinder.normalizeTitle(null));
    }

    @Test
    public void bookmarkRecordOfAPageLeadsBackToItsFirstCharacter() {
        WordInfo first = new WordInfo();
        first.contentID = 7;
        first.offset = 120;
        first.wordUnicode = 'A';
        WordInfo second = new WordInfo();
        second.contentID = 7;
        second.offset = 121;
        second.wordUnicode = 'b';
        LineInfo line = new LineInfo();
        line.words = new WordInfo[]{first, second};
        PageWordInfo page = new PageWordInfo();
        page.fileID = 3;
        page.lines = new LineInfo[]{line};

        BookPagesInfo place = new BookPagesInfo(page.getFirstWordRecord());
        assertEquals(3, place.getFileID());
        assertEquals(7, place.getContentID());
        assertEquals(120, place.getOffset());
        assertEquals("A", page.subString(1));
        assertEquals("Ab", page.subString(30));
        assertEquals("", new PageWordInfo().getFirstWordRecord());
    }

    @Test
    public void aPageAfterTheMainTextPutsTheReadProgressBarAtItsEnd() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.elnoren.reader.pdz.bean.Book book = new com.elnoren.reader.pdz.bean.Book();
        book.bookType = Book.getBookType(".pdz");
        book.startPage = 1;
        book.endPage = 240;
        com.elnoren.reader.pdz.bean.BookPageInfo appendix = new com.elnoren.reader.pdz.bean.BookPageInfo();
        appendix.pageType = 8;
        appendix.pageNo = 3;
        book.setCurrentPage(appendix);
        com.elnoren.reader.pdz.widget.ReadProgressPopup popup = new com.elnoren.reader.pdz.widget.ReadProgressPopup(activity);
        popup.updateProgress(book);
        android.widget.SeekBar bar = popup.getContentView().findViewById(com.elnoren.reader.R.id.sb_setting_read_progress);
        assertEquals(239, bar.getMax());
        assertEquals(239, bar.getProgress());
    }

    @Test
    public void theNotesOfAPagesMarksReachTheReader() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Note note = new Note();
        note.setCid("note-m1");
        note.setTitle("On leaves");
        NoteDao.getInstance(activity).saveNoteDefault(note);
        PageMark mark = new PageMark();
        mark.setNoteCid("note-m1");
        mark.setUuid("mark-1");
        final List<MarkNote> loaded = new ArrayList<>();
        CReader.get().loadNotes(activity, null, Collections.singletonList(mark), new MarkNoteListener() {
            @Override
            public void onNoteSelected(MarkNote note) {
            }

            @Override
            public void onNotesLoaded(List<MarkNote> notes) {
                loaded.addAll(notes);
            }
        });
        assertEquals(1, loaded.size());
        assertEquals("On leaves", loaded.get(0).getTitle());
        assertEquals("mark-1", loaded.get(0).getMarkId());
    }
}
