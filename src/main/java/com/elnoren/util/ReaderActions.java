package com.elnoren.util;

/**
 * Intent actions of the bookshelf and reader screens.
 */
public class ReaderActions {

    public static final String BOOKSHELF_ACTION = AppConfig.ACTION_BOOKSHELF;
    public static final String READER_ACTION = AppConfig.ACTION_READER;
}
