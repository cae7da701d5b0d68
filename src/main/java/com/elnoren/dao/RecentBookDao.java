package com.elnoren.dao;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

/**
 * The recently read books (table t_recent joined with t_books): the page each was left at and
 * where it was opened from.
 */
public interface RecentBookDao {

    boolean containsBook(String id, int bookType);

    boolean deleteAll();

    boolean deleteBySsid(String id);

    boolean insertOrUpdate(Book book);

    List<Book> queryAll(RowMapper<Book> mapper);

    List<Book> queryTop(int limit, RowMapper<Book> mapper);

    Book getBySsid(String id, RowMapper<Book> mapper);

    List<Book> queryRecentBooks(RowMapper<Book> mapper);
}
