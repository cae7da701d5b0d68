package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

/**
 * The bookshelf: one t_shelf row per shelved book (its download state, protocol, classify and
 * order), joined to the book's t_books row. Bound to {@link com.elnoren.bookshelf.dao.BookShelfDao}.
 */
public interface ShelfDao {

    /** Whether the shelf holds the book. */
    boolean isExist(String ssid);

    /** Puts the book on the shelf, adding its t_books row first when there is none. */
    boolean insert(Book book);

    /** Adds only the shelf row of a book whose t_books row already exists. */
    boolean insertShelfAddBook(Book book);

    /** Takes the book off the shelf. */
    boolean delete(String ssid);

    /** The shelved book joined with its book row, or null. */
    Book get(String ssid, RowMapper<Book> mapper);

    /** Every shelved book, highest order first. */
    List<Book> getAllshelfbooks();

    boolean updateOrder(String ssid, int orderBy);

    /** Marks the download complete (completed = 1). */
    boolean updateCompletedFlag(String ssid);

    /** Sets the download state: 0 downloading, 1 complete, 2 failed or paused. */
    boolean updateCompletedFlag(String ssid, int completed);

    /**
     * Saves the book's download protocol. Returns true when it replaces a different earlier one,
     * so that the last download position no longer applies.
     */
    boolean updateBookProtocol(String ssid, String bookProtocol);
}
