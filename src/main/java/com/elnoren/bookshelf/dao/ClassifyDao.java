package com.elnoren.bookshelf.dao;

/**
 * The ClassifyDao2 the bookshelf module binds: the categories kept by ClassifyProvider, through
 * ContentClassifyDao.
 */
public class ClassifyDao extends ContentClassifyDao {
}
