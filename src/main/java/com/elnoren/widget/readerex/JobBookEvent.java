package com.elnoren.widget.readerex;

import com.elnoren.reader.bookreader.BookReaderInfo;

/**
 * Posted on the EventBus by the reader with the state of the book being read (page and page
 * count), so a reading job can be checked once the last page is reached.
 */
public class JobBookEvent {

    private final BookReaderInfo bookReaderInfo;

    public JobBookEvent(BookReaderInfo bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    public BookReaderInfo getBookReaderInfo() {
        return bookReaderInfo;
    }
}
