/*
 * Both start methods build a CBook from the uri's file name, letting the file's own extension
 * choose the format, and pass it to CReader to open. getOpenIntent only hands the book to CReader.
 */
package com.elnoren.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.router.reader.ReaderRoutes;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.services.IReaderService;

import java.io.File;

/**
 * The reader module's provider: opens a book file in the reader CReader names for its format.
 * startEpub reads a file of no known format as EPUB, startPdz as PDZ.
 */
@Route(path = ReaderRoutes.READER_SERVICE_PATH)
public class ReaderServiceImpl implements IReaderService {

    @Override
    public void startEpub(Context context, Uri uri) {
        CReader.openBook(context, toCBook(uri, BookFormat.epub()));
    }

    @Override
    public void startPdz(Context context, Uri uri) {
        CReader.openBook(context, toCBook(uri, BookFormat.pdz()));
    }

    @Override
    public Intent getOpenIntent(Context context, CBook book) {
        return CReader.getOpenBookIntent(context, book);
    }

    @Override
    public void init(Context context) {
    }

    private static CBook toCBook(Uri uri, BookFormat orElse) {
        String name = new File(uri.getPath()).getName();
        // A dot at index 0, as in ".epub", counts as no extension: the whole name becomes the
        // title and the fallback format is used.
        int dot = name.lastIndexOf('.');
        // The extension keeps its dot, so "Tale.epub" gives dot 4, the lookup key ".epub" and the
        // title "Tale". A lookup that returns null falls back to orElse.
        BookFormat format = dot > 0 ? BookFormat.get(name.substring(dot)) : null;
        CBook book = new CBook();
        book.setTitle(dot > 0 ? name.substring(0, dot) : name);
        book.setFormat(format != null ? format : orElse);
        book.setPath(uri.getPath());
        book.setId(book.calcId());
        return book;
    }
}
