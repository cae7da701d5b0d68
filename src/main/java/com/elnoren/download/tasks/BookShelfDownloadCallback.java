/*
 * Handles events for a book fetched into the cache; it writes nothing to ShelfDao and posts no
 * notifications. On completion it sets the book's completed flag to 1 and broadcasts the book
 * under AppConfig.ACTION_BOOK_INFO. On failure it sets the flag to 2 and deletes the task's record
 * from DownloadDao. A FileAlreadyExistException counts as completion.
 */
package com.elnoren.download.tasks;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.control.DownloadController;
import com.elnoren.download.db.DownloadDao;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.http.flags.NetworkUtil;
import com.elnoren.util.AppConfig;
import com.gartetor.upload.book.AlertDialogActivity;

public final class BookShelfDownloadCallback extends DownloadAdapter {


    private Context context;
    private Book book;


    public BookShelfDownloadCallback(Context context, Book book) {
        this.context = context;
        this.book = book;
    }

    @Override
    public void onStart(String s) {

    }


    @Override
    public void onProgress(String s, long current, long total, long speed) {

    }

    @Override
    public void markFailed(String s) {
        // Only the in-memory flag changes; the DownloadDao row for this task id is deleted through
        // the application context.
        book.completed = 2;
        DownloadDao downloadDao = DownloadDao.getInstance(context.getApplicationContext());
        downloadDao.deleteById(s);
    }

    @Override
    public void onComplete(String s) {
        book.completed = 1;
        broadcastBookInfo(book);
    }


    private void broadcastBookInfo(Book book) {

        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_BOOK_INFO);
        // The Book travels as an intent extra under "bookinfo", which compiles only because Book
        // is Serializable or Parcelable.
        intent.putExtra("bookinfo", book);
        context.sendBroadcast(intent);
    }


    @Override
    public void onError(String id, Throwable error) {
        if (error instanceof FileAlreadyExistException) {
            onComplete(id);
        } else {
            markFailed(id);
        }
    }

    @Override
    public void onResume(String s) {
        onStart(s);
    }

    @Override
    public int hashCode() {
        return book.hashCode();
    }


    @Override
    public boolean confirmDataUsage(String id, final Context context, long currentLength, long totalLength) {
        boolean showDataConfirmDialog = false;
        String message = "";
        if (DownloadController.dataPolicy == 3) {
            showDataConfirmDialog = true;
            message = "下载《%s》将耗费您%s流量，是否继续？";
        } else if (!NetworkUtil.isWifi(context)) {
            if (DownloadController.dataPolicy == 1) {
                showDataConfirmDialog = true;
                message = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
            }
        }
        if (showDataConfirmDialog) {
            String totalLengthStr = formatSize(totalLength - currentLength);
            message = String.format(message, book.title, totalLengthStr);
            Intent intent = new Intent(context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", id);
            intent.putExtra("msg", message);
            context.startActivity(intent);
        }
        // True only when AlertDialogActivity was launched for this id.
        return showDataConfirmDialog;
    }

    /**
     * Same rounding as BookDownloadCallback.formatSize, with one truncated decimal digit, so
     * 1,572,864 bytes gives "1.5M".
     */
    public String formatSize(long size) {
        long c = size / 1024;
        if (c > 0) {
            long d = size / 1024 / 1024;
            if (d > 0) {
                return (d + "."
                        + (size % (1024 * 1024) * 10 / 1024 / 1024)
                        + "M");
            } else {
                return (c + "." + (size % 1024 * 10 / 1024) + "k");
            }
        }
        return size + "b";
    }
}
