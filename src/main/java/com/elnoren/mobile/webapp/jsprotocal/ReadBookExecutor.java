package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener2;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebJsonParser;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.util.ViewUtils;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_READ_BOOK")
public class ReadBookExecutor extends AbstractBookProtocol {

    public ReadBookExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String request) {
        // Requests arriving within 100 ms of startTime are retried every 100 ms until that window
        // has passed.
        if (System.currentTimeMillis() - startTime < 100) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleProtocol(request);
                }
            }, 100);
            return;
        }
        readBook(request);
    }

    public boolean readBook(String request) {
        Book book = WebJsonParser.parseBook(request);
        if (book == null || book.getBookType() < 0) {
            return false;
        }

        int startPage = -1;
        int endPage = -1;
        // The page range is read apart from parseBook; bad JSON leaves both values at -1.
        try {
            JSONObject json = new JSONObject(request);
            startPage = json.optInt("startPage", -1);
            endPage = json.optInt("lastPage", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
            book.bookProtocol = fixCoverUrl(book.bookProtocol);
            if (startPage == -1 && endPage == -1) {
                openBook(book.bookProtocol, 0, 0);
            } else {
                // Only when both are -1 does the whole book open. Otherwise endPage goes before
                // startPage, so startPage 3 and lastPage 9 give openCourseBook(protocol, 0, 9, 3),
                // and a single given bound passes -1 for the other.
                openCourseBook(book.bookProtocol, 0, endPage, startPage);
            }
            return true;
        } else if (!TextUtils.isEmpty(book.bookProtocol) && StringUtils.isUrl(book.bookProtocol)) {
            book.bookProtocol = fixCoverUrl(book.bookProtocol);
            book.pdzUrl = book.bookProtocol;
            // The cache file named from ssid and the type's extension is checked before the shelf
            // file.
            File cacheBookFile = new File(activity.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
            File bookFile = ViewUtils.getBookFile(book);
            if (cacheBookFile.exists()) {
                openBookFile(book, cacheBookFile);
            } else if (bookFile.exists()) {
                openBookFile(book, bookFile);
            } else {
                // The download callbacks hide the loading view shown here; lastTitle records the
                // ssid being fetched.
                downloadBook(book);
                webClient.showLoading();
                WebAppViewerFragment.lastTitle = book.ssid;
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the book on the shelf and downloads it; once the file is there the book opens, a
     * failure hides the loading view and says so.
     */
    private void downloadBook(final Book book) {
        downloader.addToShelf(book, shelfDao, new DownloadListener2() {
            @Override
            public void onComplete(String id) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webClient.hideLoading();
                        // Only the shelf file from getBookFile is opened after download, not the
                        // cache file.
                        File bookFile = ViewUtils.getBookFile(book);
                        if (bookFile.exists()) {
                            openBookFile(book, bookFile);
                        }
                    }
                });
            }

            @Override
            public void onError(String id, final Throwable error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webClient.hideLoading();
                        // Falls back to the book title when the error or its message is null.
                        webClient.showMessage(error != null && error.getMessage() != null ? error.getMessage() : book.title);
                    }
                });
            }
        });
    }

    private void openBookFile(Book book, File bookFile) {
        // Types 6 through 11 open only through an external plugin; a blank plugin package means
        // nothing opens.
        if (book.bookType >= 6 && book.bookType <= 11) {
            String pluginPackage = ViewUtils.getPluginPackage(book.bookType);
            if (!StringUtils.isBlank(pluginPackage)) {
                ViewUtils.openWithPlugin(activity, bookFile, pluginPackage);
            }
        } else {
            CBook cBook = ViewUtils.toCBook(book, bookFile);
            // When the book cannot be turned into a CBook, ReaderEx4Phone gets the file as an
            // ACTION_VIEW data URI.
            if (cBook != null) {
                CReader.openBook(activity, cBook);
            } else {
                Intent intent = new Intent(activity, ReaderEx4Phone.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(bookFile));
                activity.startActivity(intent);
            }
        }
    }

}
