/*
 * Starts, stops and removes downloads through the DownloadService binder. For each kind of job it
 * picks the URL field, target path, HTTP client and callback that receives events. The binder is
 * stored only in onServiceConnected, so each method that uses it needs the service connection to
 * be made first. startNamedDownload works apart from the service: it runs a UrlDownloadTask
 * directly and tracks it by id until it finishes or fails.
 */
package com.elnoren.download.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.UrlDownloadTask;
import com.elnoren.download.control.DownloadActions;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.service.DownloadService;
import com.elnoren.mobile.projector.pptprojector.PptSlideCallback;
import com.elnoren.util.AppConfig;
import com.elnoren.util.ViewUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadHelper extends DownloadServiceConnection {
    /**
     * Ends with a separator, so zipPath appends the name directly, as
     * ROOT_DIR/subscript/temp/<ssid>.zip.
     */
    public static final String TEMP_DIR = AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator + "temp" + File.separator;
    private DownloadService.DownloadBinder serviceBinder;
    /**
     * Holds only tasks started by startNamedDownload, keyed by the caller's id; an entry leaves
     * when its task completes or errors.
     */
    private Map<String, UrlDownloadTask> runningTasks = new HashMap<String, UrlDownloadTask>();

    @Override
    protected String getServiceAction() {
        return AppConfig.ACTION_DOWNLOAD_SERVICE;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        super.onServiceConnected(componentName, binder);
        serviceBinder = (DownloadService.DownloadBinder) binder;
    }


    /**
     * Saves book.pdzUrl to the shelf file from ViewUtils.getBookFile, using a new
     * DownloadHttpClient built from the given agent and credentials.
     */
    public void startDownload(Book book, ShelfDao bookDao, DownloadListener2 listener, String userAgent, String userName, String password) {
        BookDownloadCallback downloadCallback = new BookDownloadCallback(context, book, bookDao);
        serviceBinder.startTask(book.ssid, book.pdzUrl, ViewUtils.getBookFile(book).getAbsolutePath(),
        		DownloadHttpClient.create(userAgent, userName, password), downloadCallback, listener);
    }

    public void startDownload(Book book, ShelfDao bookDao, DownloadListener2 listener) {
        // Null agent and credentials give the default user agent and no authentication.
        startDownload(book, bookDao, listener, null, null, null);
    }

    public void downloadToCache(Book book) {
        try {
            BookShelfDownloadCallback downloadCallback = new BookShelfDownloadCallback(context, book);
            // The file goes into the external cache as the ssid plus Book.exts for the bookType,
            // and BookShelfDownloadCallback receives the events, so no ShelfDao row is touched.
            String saveDir = new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]).getAbsolutePath();

            serviceBinder.startTask(book.ssid, book.pdzUrl, saveDir, DownloadHttpClient.create(null, null, null), downloadCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void download(Book book, ShelfDao bookDao) {
        BookDownloadCallback downloadCallback = new BookDownloadCallback(context, book, bookDao);
        // Here the URL is book.bookProtocol and the file lands in TEMP_DIR as a zip, not in the
        // shelf file.
        serviceBinder.startTask(book.ssid, book.bookProtocol, zipPath(book), DownloadHttpClient.create(null, null, null), downloadCallback, null);
    }

    public void download(Book book, ShelfDao bookDao, DownloadListener2 listener) {
        // A non-null listener replaces the BookDownloadCallback rather than joining it, so no
        // shelf row or notification is updated in that case.
        DownloadListener2 downloadCallback = listener == null ? new BookDownloadCallback(context, book, bookDao) : listener;
        serviceBinder.startTask(book.ssid, book.bookProtocol, zipPath(book), DownloadHttpClient.create(null, null, null), downloadCallback, null);
    }


    public void downloadPptSlides(Book book, ArrayList<String> slides) {
        PptSlideCallback downloadCallback = new PptSlideCallback(context, book, slides);
        String path = new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]).getAbsolutePath();
        serviceBinder.startTask(book.ssid, book.pdzUrl, path, DownloadHttpClient.create(null, null, null), downloadCallback, null);
    }

    public void startDownloadWithClient(Book book, ShelfDao bookDao, HttpClient client, DownloadListener2 listener) {
        BookDownloadCallback downloadCallback = new BookDownloadCallback(context, book, bookDao);
        serviceBinder.startTask(book.ssid, book.pdzUrl, ViewUtils.getBookFile(book).getAbsolutePath(),
        		client, downloadCallback, listener);
    }

    public void startDownloadWithHeaders(Book book, ShelfDao bookDao, Header[] headers, DownloadListener2 listener) {
        BookDownloadCallback downloadCallback = new BookDownloadCallback(context, book, bookDao);
        serviceBinder.startTask(book.ssid, book.pdzUrl, ViewUtils.getBookFile(book).getAbsolutePath(),
                headers, downloadCallback, listener);
    }

    /**
     * 取消下载
     */
    public void cancelTask(String taskId) {
        // An empty id is ignored rather than passed to the service.
        if (StringUtils.isEmpty(taskId))
            return;
        serviceBinder.cancelTask(taskId);
    }

    private String zipPath(Book book) {
        return TEMP_DIR + book.ssid + ".zip";
    }

    /**
     * 停止任务
     */
    public void stopTask(String taskId) {
        serviceBinder.stopTask(taskId);
    }

    /**
     * 删除任务
     */
    public boolean removeTask(String taskId) {
        return serviceBinder.removeTask(taskId);
    }

    public void addCallback(String taskId, DownloadListener2 listener) {
        serviceBinder.addCallback(taskId, listener);
    }

    public void removeCallback(String taskId, DownloadListener2 listener) {
        serviceBinder.removeCallback(taskId, listener);

    }


    public void startNamedDownload(final Context context, final String taskId, String url, String path) {

        try {
            // A second call with an id still in runningTasks is ignored.
            if (runningTasks.containsKey(taskId)) {
                return;
            }

            UrlDownloadTask task = new UrlDownloadTask(context, url, path);
            task.setListener(new DownloadAdapter() {
                @Override
                public void onComplete(String s) {
                    Intent intent = new Intent(DownloadActions.ACTION_DOWNLOAD_DONE);
                    intent.putExtra("id", taskId);
                    context.sendBroadcast(intent);
                    runningTasks.remove(taskId);
                }

                @Override
                public void onError(String id, Throwable error) {
                    // An existing file is reported as done (broadcast and removal). Any other
                    // error only removes the entry, with no broadcast.
                    if (error instanceof FileAlreadyExistException) {
                        onComplete(id);
                    }
                    runningTasks.remove(taskId);
                }

            });
            // Recorded before execute, so a listener that fires during or after execute finds the
            // entry to remove.
            runningTasks.put(taskId, task);
            task.execute();
        } catch (MalformedURLException e) {
            // A malformed URL fails in the constructor, before anything is recorded, so no entry
            // is left behind.
            e.printStackTrace();
        }
    }
}
