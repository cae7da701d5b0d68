/*
 * Decides how to open one DownloadTask and then launches the web viewer. open checks the task's
 * state and looks for two files on disk: the unpacked index.html under DownloadPaths.SPECIAL_DIR
 * and the .zip in the task's own file path. Depending on which exists, it opens the page, unpacks
 * the archive and then opens it, or reports the file missing. openIndex turns the task into
 * WebViewerParams for WebAppViewerActivity. The only state is the lazily created singleton.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.util.ZipExtractor;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.ToastUtils2;

import java.io.File;

/**
 * Opens a downloaded special-topic package from outside the download centre, as the centre does: a
 * finished package opens its unpacked index.html offline in the web viewer, an archive not yet unpacked is
 * unpacked first; with neither on the device the record is dropped. An unfinished download only says so.
 */
public class DownloadOpener {

    /**
     * Created on the first getInstance call. The subclass does not override getInstance, so it
     * also returns a DownloadOpener.
     */
    private static DownloadOpener instance;

    /**
     * Protected so DownloadTaskOpener can extend the class; other callers go through getInstance.
     */
    protected DownloadOpener() {
    }

    public static synchronized DownloadOpener getInstance() {
        if (instance == null) {
            instance = new DownloadOpener();
        }
        return instance;
    }

    public void open(final Activity activity, final DownloadTask task, DownloadManager2 manager) {
        // A null activity or task does nothing. manager may be null and is used only to drop a
        // record that has no file.
        if (activity == null || task == null) {
            return;
        }
        if (task.getDownloadState() != DownloadState.FINISHED) {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_isdownload));
            return;
        }
        // For id "42", this checks SPECIAL_DIR + "42/index.html" and the task's file path +
        // "/42.zip".
        File index = new File(DownloadPaths.SPECIAL_DIR + task.getId() + File.separator + "index.html");
        File zip = new File(task.getFilePath() + File.separator + task.getId() + ".zip");
        if (index.exists()) {
            openIndex(activity, task, index);
        } else if (zip.exists()) {
            ZipExtractor extractor = new ZipExtractor();
            extractor.setCallback(new ZipExtractor.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(File[] extractedFiles) {
                    // Checks the index path again after unpacking. It opens the page only if the
                    // activity is still alive and the archive really produced index.html.
                    File unpacked = new File(DownloadPaths.SPECIAL_DIR + task.getId() + File.separator + "index.html");
                    if (!activity.isFinishing() && unpacked.exists()) {
                        openIndex(activity, task, unpacked);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils2.show(activity, activity.getString(R.string.downloadres_localfilenotexists));
                }

                @Override
                public void onProgress(int progress) {
                }
            });
            // Unpacks into SPECIAL_DIR, which puts index.html at the path that open checks first.
            extractor.extract(zip, DownloadPaths.SPECIAL_DIR, "<zip-password>", true);
        } else {
            // With neither the page nor the archive present, the user is told and the stale record
            // is deleted when a manager was passed.
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_localnofile));
            if (manager != null) {
                manager.deleteTask(task);
            }
        }
    }

    private void openIndex(Activity activity, DownloadTask task, File index) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        params.setUrl("file://" + index.getAbsolutePath());
        params.setUseClientTool(1);
        params.setIsOffline(1);
        // Attaches the course URL made from COURSE_URL_PREFIX and the task id, alongside the local
        // page.
        params.setExtraUrl(DownloadCenterFragment.COURSE_URL_PREFIX + task.getId());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        activity.startActivity(intent);
    }
}
