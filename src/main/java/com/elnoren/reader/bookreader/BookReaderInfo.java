package com.elnoren.reader.bookreader;

import com.elnoren.reader.document.PageInfo;

/**
 * The state of the book open in the reader that its popups and views read: which book, its page
 * count and current page, the display settings, and where laid-out pages come from.
 */
public class BookReaderInfo {

    /** The book's id in the note and bookmark tables. */
    public String bookId;
    /** The book's ssid (the id the shelf and the course jobs know it by). */
    public String ssid;
    public int pageCount;
    public PageInfo currentPage;
    public ReaderSettings readerSettings = new ReaderSettings();
    public PageProvider pageProvider;
    public BookInfo bookInfo = new BookInfo();
    public boolean themeEnabled;

    public boolean isThemeEnabled() {
        return themeEnabled;
    }

    /** Gives the laid-out current page. */
    public interface PageProvider {
        PageInfo.BookPageInfo getBookPageInfo();
    }

    /** The reader's display settings. */
    public static class ReaderSettings {
        /** 0 day mode, otherwise night mode. */
        public int mode;
        public int backgroundColor;
        /** Screen lightness, 0 to 255. */
        public int lightness;

        public int getMode() {
            return mode;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getLightness() {
            return lightness;
        }
    }

    /** The opened book file. */
    public static class BookInfo {
        public String filePath;

        public String getFilePath() {
            return filePath;
        }
    }
}
