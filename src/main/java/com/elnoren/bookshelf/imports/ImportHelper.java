package com.elnoren.bookshelf.imports;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.gartetor.util.Md5Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports local book files into the shelf: finds the book files under a folder (BookFileFilter)
 * and puts each one on the shelf as a downloaded book whose ssid is the file's MD5.
 */
public class ImportHelper {

    /** Folders deeper than this under the scanned root are not searched. */
    private static final int MAX_DEPTH = 8;

    private final ShelfDao shelfDao;
    private final BookDao bookDao;
    private final FileFilter filter = new BookFileFilter();

    public ImportHelper(ShelfDao shelfDao, BookDao bookDao) {
        this.shelfDao = shelfDao;
        this.bookDao = bookDao;
    }

    /** The book files under root, hidden files and folders left out. */
    public List<File> scan(File root) {
        List<File> found = new ArrayList<>();
        scan(root, 0, found);
        return found;
    }

    private void scan(File dir, int depth, List<File> found) {
        File[] files = dir == null ? null : dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    scan(file, depth + 1, found);
                }
            } else {
                found.add(file);
            }
        }
    }

    /**
     * Puts the file on the shelf; a book already there keeps its place and gets the new path.
     * Returns false for a file of no known book type or one that cannot be read.
     */
    public boolean importBook(File file) {
        int dot = file.getName().lastIndexOf('.');
        int bookType = dot < 0 ? -1 : Book.getBookType(file.getName().substring(dot));
        if (bookType < 0) {
            return false;
        }
        String md5;
        try {
            md5 = Md5Util.getFileMd5(file);
        } catch (Exception e) {
            return false;
        }
        if (md5 == null) {
            return false;
        }
        Book book = new Book();
        book.ssid = md5;
        book.md5 = md5;
        book.bookType = bookType;
        book.bookPath = file.getAbsolutePath();
        book.title = dot > 0 ? file.getName().substring(0, dot) : file.getName();
        book.completed = 1;
        if (!shelfDao.isExist(book.ssid)) {
            return shelfDao.insert(book);
        }
        if (bookDao.exist(book.ssid)) {
            bookDao.update(book);
        }
        return true;
    }
}
