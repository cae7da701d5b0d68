package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.mobile.app.ActivityStack;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskCallback;

/**
 * The shelf's link to the signed-in user and to the book stores its books come from. The user
 * (login state, names, unit) comes from AccountManager; what a book store does (check and prepare
 * a download protocol, open its books, remove them on its server, scan a book code) is done by the
 * BookSource the host app installs with setBookSource.
 */
public class BookSourceHelper {

    /** The answer of checkProtocol when the book's download cannot be verified. */
    public static final String RESULT_CHECK_FAILED = "验证错误";

    /** What the host app does for the book stores. */
    public interface BookSource {
        /** Answers the book's verified download protocol, or RESULT_CHECK_FAILED. */
        void checkProtocol(Activity activity, Book book, TaskCallback callback);

        void prepareProtocol(Context context, String bookProtocol);

        void startScan(Activity activity);

        void handleScanResult(Activity activity, String code);

        void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        /** Opens a downloaded book of store 12. */
        void openFiveEleBook(Context context, Book book);

        /** Opens a downloaded book of store 13. */
        void openCxecsBook(Context context, Book book);

        void deleteChapterBook(Context context, Book book);

        void deleteOnlineBook(Context context, Book book);

        void deleteLocalBook(Context context, Book book);

        void deleteRemoteBook(Context context, Book book);

        void onBookDownloaded(String ssid);

        void handleDownloadError(Context context, Book book, Throwable error);
    }

    private static final BookSourceHelper INSTANCE = new BookSourceHelper();

    private BookSource bookSource;

    public static BookSourceHelper getInstance() {
        return INSTANCE;
    }

    public void setBookSource(BookSource bookSource) {
        this.bookSource = bookSource;
    }

    private static Account currentAccount() {
        AccountManager manager = AccountManager.getInstance();
        return manager == null || !manager.isLoggedIn() ? null : manager.getCurrentAccount();
    }

    public boolean isLoggedIn(Context context) {
        AccountManager manager = AccountManager.getInstance();
        return manager != null && manager.isLoggedIn();
    }

    /** The signed-in user's login name, "" when no one is signed in. */
    public String getUserName(Context context) {
        AccountManager manager = AccountManager.getInstance();
        return manager == null || !manager.isLoggedIn() ? "" : manager.getLoginName();
    }

    /** The signed-in user's uid, 0 when no one is signed in. */
    public int getUid(Context context) {
        Account account = currentAccount();
        if (account == null || account.getUid() == null) {
            return 0;
        }
        try {
            return Integer.parseInt(account.getUid().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The unit (fid) of the signed-in user, "" when no one is signed in. */
    public String getQuanzong(Context context) {
        Account account = currentAccount();
        return account == null || account.getFid() == null ? "" : account.getFid();
    }

    /** Opens the login screen. */
    public void startLogin(Activity activity, int requestCode) {
        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            manager.launchDefaultLogin();
        }
    }

    public Activity getCurrentActivity() {
        return ActivityStack.getInstance().getCurrentActivity();
    }

    /** Without a book source no download can be verified, so the check fails. */
    public void checkProtocol(Activity activity, Book book, TaskCallback callback) {
        if (bookSource != null) {
            bookSource.checkProtocol(activity, book, callback);
        } else if (callback != null) {
            callback.onPostExecute(RESULT_CHECK_FAILED);
        }
    }

    public void prepareProtocol(Context context, String bookProtocol) {
        if (bookSource != null) {
            bookSource.prepareProtocol(context, bookProtocol);
        }
    }

    public void startScan(Activity activity) {
        if (bookSource != null) {
            bookSource.startScan(activity);
        }
    }

    public void handleScanResult(Activity activity, String code) {
        if (bookSource != null) {
            bookSource.handleScanResult(activity, code);
        }
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (bookSource != null) {
            bookSource.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void openFiveEleBook(Context context, Book book) {
        if (bookSource != null) {
            bookSource.openFiveEleBook(context, book);
        }
    }

    public void openCxecsBook(Context context, Book book) {
        if (bookSource != null) {
            bookSource.openCxecsBook(context, book);
        }
    }

    public void deleteChapterBook(Context context, Book book) {
        if (bookSource != null) {
            bookSource.deleteChapterBook(context, book);
        }
    }

    public void deleteOnlineBook(Context context, Book book) {
        if (bookSource != null) {
            bookSource.deleteOnlineBook(context, book);
        }
    }

    public void deleteLocalBook(Context context, Book book) {
        if (bookSource != null) {
            bookSource.deleteLocalBook(context, book);
        }
    }

    public void deleteRemoteBook(Context context, Book book) {
        if (bookSource != null) {
            bookSource.deleteRemoteBook(context, book);
        }
    }

    public void onBookDownloaded(String ssid) {
        if (bookSource != null) {
            bookSource.onBookDownloaded(ssid);
        }
    }

    public void handleDownloadError(Context context, Book book, Throwable error) {
        if (bookSource != null) {
            bookSource.handleDownloadError(context, book, error);
        }
    }
}
