package com.elnoren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.elnoren.document.Book;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;

/**
 * Helpers of the bookshelf views: the files of a book, the reader intent that opens it, and view
 * lookup.
 */
public class ViewUtils {

    /** Package of the viewer that opens office documents (book types 6 to 11). */
    public static final String OFFICE_PLUGIN_PACKAGE = "com.elnoren.mobile.plugin.office";

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static File getBookFile(Book book) {
        return BookFileLocator.getBookFile(book);
    }

    public static File getCoverFile(Book book) {
        return BookFileLocator.getCoverFile(book);
    }

    public static File getBookCoverFile(String ssidOrPath) {
        return BookFileLocator.getBookCoverFile(ssidOrPath);
    }

    public static CBook toCBook(Book book) {
        return toCBook(book, getBookFile(book));
    }

    /** The reader's view of the book at the file, or null when the reader has no such format. */
    public static CBook toCBook(Book book, File bookFile) {
        BookFormat format = BookFormat.get(book.getBookExt());
        if (format == null) {
            return null;
        }
        CBook cBook = new CBook();
        cBook.setSsid(book.ssid);
        cBook.setTitle(book.title);
        cBook.setAuthor(book.author);
        cBook.setPublisher(book.publisher);
        cBook.setPublishDate(book.publishdate);
        cBook.setFormat(format);
        cBook.setPath(bookFile.getAbsolutePath());
        cBook.setCoverUrl(book.cover);
        cBook.setCoverPath(BookFileLocator.getCoverPath(book));
        cBook.setDownloadUrl(book.pdzUrl);
        cBook.setPageUrl(book.pageUrl);
        cBook.setId(cBook.calcId());
        return cBook;
    }

    /** Intent that opens the downloaded book, or null when its file is missing or has no reader. */
    public static Intent createOpenIntent(boolean fromShelf, Context context, Book book) {
        return createOpenIntent(getBookFile(book), fromShelf, context, book);
    }

    /** As above, for the book's file in the given home folder. */
    public static Intent createOpenIntent(File homeFolder, boolean fromShelf, Context context, Book book) {
        File bookFile = homeFolder.isDirectory() ? new File(homeFolder, book.ssid + book.getBookExt()) : homeFolder;
        if (!bookFile.exists()) {
            return null;
        }
        CBook cBook = toCBook(book, bookFile);
        if (cBook == null) {
            return null;
        }
        Intent intent = CReader.getOpenBookIntent(context, cBook);
        if (intent != null) {
            intent.putExtra("fromShelf", fromShelf);
        }
        return intent;
    }

    public static Intent getBookIntent(boolean fromShelf, Context context, Book book) {
        return createOpenIntent(fromShelf, context, book);
    }

    /** Package of the viewer for the book type, or null when the reader opens it itself. */
    public static String getPluginPackage(int bookType) {
        if (bookType >= 6 && bookType <= 11) {
            return OFFICE_PLUGIN_PACKAGE;
        }
        return null;
    }

    /** Opens the file in the viewer package, or in any app that views its type when that package is absent. */
    public static void openWithPlugin(Activity activity, File file, String pluginPackage) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        intent.setPackage(pluginPackage);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                activity.startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
