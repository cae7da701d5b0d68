/*
 * Opens a file sent by the page in the PPT projector screen, downloading it first when it is not
 * cached. The request is parsed into FileInfo and turned into a Book whose ssid is a hash of the
 * URL; the ssid names the cache file and keys pendingSsids. A cached file opens at once. Otherwise
 * a download goes through addBookToShelf, whose callbacks clear the ssid and open the file once
 * present, so a repeat request for a URL still downloading only shows a toast.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener2;
import com.elnoren.mobile.projector.pptprojector.ProjectorSettingsActivityForPPT;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.HashUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击在投影中打开文件
 *
 */

@JsProtocol(protocolName = "CLIENT_PROJECTOR_FILE")

public class ProjectorFileExecutor extends AbstractBookProtocol {


    public ProjectorFileExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Recomputed from pendingSsids on every openProjectorFile call; it carries nothing between
     * calls.
     */
    private boolean shouldDownload = true;
    /**
     * Ssids with a download under way. Each is added just before its download starts and removed
     * by the download callbacks on success or error.
     */
    private ArrayList<String> pendingSsids = new ArrayList<>();
    @Override
    public void handleProtocol(final String request) {
        // Within 100 ms of startTime the request is re-posted 100 ms later instead of handled; a
        // call 30 ms after startTime runs again at about 130 ms and then passes.
        if (System.currentTimeMillis() - startTime < 100) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleProtocol(request);
                }
            }, 100);
            return;
        }
        openProjectorFile(request);
    }


    public void openProjectorFile(String request) {

        FileInfo fileInfo = GsonProvider.getGson().fromJson(request, FileInfo.class);
        Book book = new Book();
        book.bookProtocol = fileInfo.url;
        book.pdzUrl = fileInfo.url;
        book.ssid = HashUtils.hash(fileInfo.url);
        book.title = fileInfo.title;
        String ext = fileInfo.ext;
        if (ext != null) {

                if (ext.contains("/path")) {
                    ext = ext.replace("/path","");
                    if (StringUtils.isUrl(fileInfo.url)) {
                        book.bookProtocol = fileInfo.url.replaceFirst("http://","book://");
                    }
                }

            book.bookType = Book.getBookType("." + ext);
        }
        // An unknown extension gives -1, and nothing opens or downloads.
        if (book.bookType == -1) {
            return;
        }

        // Named from the URL hash plus the extension Book gives for the type; the same path is
        // checked again when the download completes.
        File file = new File(activity.getExternalCacheDir(), book.ssid + Book.getBookExt(book.bookType));
        book.bookPath = file.getAbsolutePath();

        if (pendingSsids.contains(book.ssid)) {
            shouldDownload = false;
        } else {
            shouldDownload = true;
        }
        if (file.exists()) {
            //在投影里显示本地文件
            Intent intent =  new Intent(activity, ProjectorSettingsActivityForPPT.class);
            Bundle bundleTemp = new Bundle();
            bundleTemp.putString("filepath",book.bookPath);
            intent.putExtras(bundleTemp);
            activity.startActivity(intent);
        } else if (shouldDownload) {
            pendingSsids.add(book.ssid);
            addBookToShelf(book, pendingSsids);
            Toast.makeText(activity, "正在下载图书，请稍后!!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "正在下载图书，请稍后!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the file of the book to its bookPath through the shelf; when it is there it opens
     * in the projector as a present file does. Either way its ssid leaves the pending list.
     */
    private void addBookToShelf(final Book book, final List<String> pending) {
        downloader.addToShelf(book, shelfDao, new DownloadListener2() {
            @Override
            public void onComplete(String id) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the existence check, so if the file is absent after
                        // completion a later request starts a new download.
                        pending.remove(book.ssid);
                        if (new File(book.bookPath).exists()) {
                            Intent intent = new Intent(activity, ProjectorSettingsActivityForPPT.class);
                            Bundle bundleTemp = new Bundle();
                            bundleTemp.putString("filepath", book.bookPath);
                            intent.putExtras(bundleTemp);
                            activity.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onError(String id, Throwable error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(book.ssid);
                    }
                });
            }
        });
    }

    /**
     * Gson target for the request; the page sends the title, URL and extension under the short
     * keys b, c and a.
     */
    public class FileInfo {
        @SerializedName("b")
        public String title;
        @SerializedName("c")
        public String url;
        @SerializedName("a")
        public String ext;
    }

}
