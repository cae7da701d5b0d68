/*
 * Runs in the background over every book on the shelf and, for each book whose MD5 is empty,
 * hashes its file and stores the hash under the book's ssid. Both DAOs are field-injected, so the
 * task has to be created through the injector.
 */
package com.elnoren.bookshelf.imports;

import android.text.TextUtils;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ViewUtils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.Md5Util;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

/**
 * 为书架上缺少MD5的图书计算并保存MD5
 */
public class Md5UpdateTask extends MyAsyncTask<Void, Void, Void> {
    @Inject
    private ShelfDao shelfDao;
    @Inject
    private BookDao bookDao;

    @Inject
    public Md5UpdateTask() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<Book> books = shelfDao.getAllshelfbooks();
        for (Book book : books) {
            if (TextUtils.isEmpty(book.getMd5())) {
                File file = ViewUtils.getBookFile(book);
                try {
                    String s = Md5Util.getFileMd5(file);
                    bookDao.updateMd5(book.getSsid(), s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
