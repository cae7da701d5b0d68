/*
 * Handles the download service's events for one shelf book. It keeps the book's ShelfDao row and
 * completed flag current, keeps one ongoing notification that counts running downloads, and posts
 * a finished or failed notice for each book. On completion or error it records the result and
 * returns the task to DownloadController. confirmDataUsage reports whether it launched a
 * data-usage confirmation.
 */
package com.elnoren.download.tasks;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.util.BookFinder;
import com.elnoren.bookshelf.BookSourceHelper;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.control.DownloadController;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.http.flags.NetworkUtil;
import com.elnoren.util.AppConfig;
import com.elnoren.util.ViewUtils;
import com.gartetor.R;
import com.gartetor.upload.book.AlertDialogActivity;
import com.gartetor.util.StringUtils;

public final class BookDownloadCallback extends DownloadAdapter {
    /**
     * Id of the single shared count notification; updateNotification posts and cancels it under
     * this id, while per-book result notices use book.hashCode() instead.
     */
    private static final int NOTIFICATION_ID = -15;
    private static final int ACTIVITY_TARGET = 1;
    private Context context;
    private Book book;
    private ShelfDao bookDao;

    public BookDownloadCallback(Context context, Book book, ShelfDao bookDao) {
        this.context = context;
        this.book = book;
        this.bookDao = bookDao;
    }

    @Override
    public void onStart(String s) {
        // Insert only when the ssid is not already stored, so a restart or a resume (onResume
        // calls here) adds no duplicate row.
        if (!bookDao.isExist(book.ssid)) {
            bookDao.insert(book);
        }
        updateNotification();

        // Removes any finished or failed notice that notifyResult posted for this book earlier,
        // since both use book.hashCode() as the notification id.
        cancelNotification(book.hashCode());
    }

    @Override
    public void onProgress(String s, long current, long total, long speed) {
    }

    @Override
    public void markFailed(String s) {
        // Flag 2 goes to both the database and the in-memory book so they agree; onComplete writes
        // 1 the same way.
        bookDao.updateCompletedFlag(book.ssid, 2);
        book.completed = 2;
        updateNotification();
    }

    @Override
    public void onComplete(String s) {
        book.completed = 1;
        bookDao.updateCompletedFlag(book.ssid);

        notifyResult(book, false);

        showCompleteDialog();

        updateNotification();
        // Hands the task back to DownloadController only after the flag, notifications and dialog
        // have been handled.
        DownloadController.getInstance().finishTask(s);
    }

    /**
     * Offers to open a finished epub. It returns without a dialog when BookFinder.hasActivity is
     * true for the BookShelf class name, when the shelf is not visible, when the extension does
     * not end with ".epub", or when there is no current activity or it is finishing.
     */
    private void showCompleteDialog() {
        if (book == null || context == null) return;
        if (BookFinder.hasActivity(context, BookShelf.class.getName())) {
            return;
        }

        boolean isShelfVisible = BookFinder.isShelfVisible(context);
        if (!isShelfVisible) return;


        if (!StringUtils.endsWith(book.getBookExt(), ".epub")) return;

        final Activity activity = BookSourceHelper.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity).setMessage(
                    String.format(activity.getString(R.string.download_book_complete_message), book.getTitleWithoutExt()))
                    .setPositiveButton(R.string.i_know_download_book, null)
                    .setNegativeButton(R.string.read_immediately, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getBookIntent may return null, in which case the tap opens nothing.
                            Intent data = ViewUtils.getBookIntent(true, context, book);
                            if (data != null) {
                                activity.startActivity(data);
                            }
                        }
                    });
            dialog.show();
        }
    }


    @Override
    public void onError(String id, Throwable error) {
        // An already existing file counts as success and runs the full completion path (flag 1,
        // notice, dialog, finishTask) instead of failing.
        if (error instanceof FileAlreadyExistException) {
            onComplete(id);
        } else {
            markFailed(id);
            notifyResult(book, true);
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
        // A task DownloadController already reports as downloading gets no dialog, and false is
        // returned.
        if (DownloadController.getInstance().isDownloading(id)) {
            return false;
        }

        boolean showDataConfirmDialog = false;
        boolean includeTitle = false;
        String message = "";
        // Policy 3 always asks and includes the book title; policy 1 asks only when
        // NetworkUtil.isWifi returns false. The two templates take different argument counts, so
        // includeTitle picks the format call.
        if (DownloadController.dataPolicy == 3) {
            showDataConfirmDialog = true;
            includeTitle = true;
            message = "下载《%s》将耗费您%s流量，是否继续？";
        } else if (!NetworkUtil.isWifi(context)) {
            if (DownloadController.dataPolicy == 1) {
                showDataConfirmDialog = true;
                message = "正在使用非Wifi环境，将耗费%s流量，是否继续？";
            }
        }

        if (showDataConfirmDialog) {
            // Only the bytes still to fetch are quoted. For example, total 3,145,728 minus current
            // 1,048,576 leaves 2,097,152, which formatSize shows as "2.0M".
            String size = formatSize(totalLength - currentLength);
            message = includeTitle ? String.format(message, book.title, size) : String.format(message, size);
            Intent intent = new Intent(context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", id);
            intent.putExtra("msg", message);
            context.startActivity(intent);
        }
        // True only when AlertDialogActivity was started for this id.
        return showDataConfirmDialog;
    }

    private void updateTaskProgress(String taskId, int current) {
        DownloadTask task = DownloadManager.getTask(taskId);
        if (task != null)
            task.setProgress(current);
    }

    /**
     * Uses megabytes when the size reaches 1024*1024, kilobytes when it reaches 1024, and bytes
     * otherwise, with one truncated decimal digit. For example, 1,572,864 gives d=1 and
     * 524,288*10/1,048,576=5, so "1.5M"; 1,536 gives "1.5k". Anything under 1024, zero or negative
     * included, prints as bytes, such as "500b".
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


    private synchronized void updateNotification() {
        // The count covers every task in DownloadManager, not just this book; at zero the shared
        // notification is cancelled.
        int count = DownloadManager.countRunning();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count > 0) {
            String tickerText = context.getString(ResourceUtil.getResId(context, "string", "dl_notify_title"));

            String contentText = context.getString(ResourceUtil.getResId(context, "string", "dl_notify_msg"));
            contentText = CoreStringUtils.format(contentText, count);

            Intent intent = createActivityIntent(context, ACTIVITY_TARGET, null, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // addFlags keeps CLEAR_TOP from the previous line, so both CLEAR_TOP and SINGLE_TOP
            // are set on the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The badge number is hidden for a single download: a count of 1 sets 0, and a count
            // of 3 sets 3.
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(tickerText).setContentText(contentText).setContentIntent(contentIntent)
                    .setSmallIcon(ResourceUtil.getResId(context, "drawable", "book_dl_notify"))
                    .setWhen(0).setNumber(count < 2 ? 0 : count).setOngoing(true);
            // Notification.Builder.build() exists only from Jelly Bean (API 16); older releases
            // use getNotification().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                manager.notify(NOTIFICATION_ID, builder.getNotification());
            } else {
                manager.notify(NOTIFICATION_ID, builder.build());
            }
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Posts an auto-cancelling notice under book.hashCode(). On error it opens the download
     * activity intent, and on success it opens the book; if the book intent is null, nothing is
     * posted.
     */
    private void notifyResult(Book book, boolean error) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = context.getString(ResourceUtil.getResId(context, "string", "dl_notify_title"));
        String contentText;
        Intent intent;
        int iconRes;
        if (error) {
            iconRes = ResourceUtil.getResId(context, "drawable", "book_dl_error");
            contentText = context.getString(ResourceUtil.getResId(context, "string", "dl_notify_error"));
            contentText = CoreStringUtils.format(contentText, book.title);
            intent = createActivityIntent(context, ACTIVITY_TARGET, null, false);
        } else {
            iconRes = ResourceUtil.getResId(context, "drawable", "book_dl_complete");
            contentText = context.getString(ResourceUtil.getResId(context, "string", "dl_notify_complete"));
            contentText = CoreStringUtils.format(contentText, book.title);
            // fromType is set to 0 on this callback's Book before its open intent is built, and
            // the change stays on that object.
            book.fromType = 0;
            intent = ViewUtils.getBookIntent(true, context, book);
        }
        if (intent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(iconRes).setContentTitle(tickerText)
                    .setContentText(contentText).setContentIntent(contentIntent)
                    .setWhen(0).setOngoing(false).setAutoCancel(true);
            Notification notification;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }
            manager.notify(book.hashCode(), notification);
        }
    }


    /**
     * Builds an implicit intent for AppConfig.ACTION_DOWNLOAD_ACTIVITY with the target number, an
     * optional nested intent, and startCaptureActivity stored as "disable_anim"; every call here
     * passes null and false.
     */
    private static Intent createActivityIntent(Context context, int activity, Intent targetIntent, boolean startCaptureActivity) {
        Intent intent = new Intent();
        intent.putExtra("activity", activity);
        if (targetIntent != null) {
            intent.putExtra("activity_data", targetIntent);
        }
        intent.putExtra("disable_anim", startCaptureActivity);
        intent.setAction(AppConfig.ACTION_DOWNLOAD_ACTIVITY);
        return intent;
    }

    private void cancelNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}
