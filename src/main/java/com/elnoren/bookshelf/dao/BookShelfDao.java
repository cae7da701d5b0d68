package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.dao.SqliteShelfDao;
import com.google.inject.Inject;

/**
 * The shelf DAO the bookshelf module binds for ShelfDao (BookShelfModule); it reads and writes
 * through the shelf provider like SqliteShelfDao.
 */
public class BookShelfDao extends SqliteShelfDao {

    @Inject
    public BookShelfDao(Context context) {
        super(context);
    }
}
