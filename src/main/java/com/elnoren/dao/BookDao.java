package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

/**
 * The books known to the bookshelf (table t_books, one row per ssid), whether or not they stand
 * on the shelf.
 */
public interface BookDao {

    boolean exist(String ssid);

    boolean insertIfNotExist(Book book);

    boolean update(Book book);

    Book getBook(String ssid);

    Book get(String ssid, RowMapper<Book> mapper);

    boolean updateMd5(String ssid, String md5);
}
