package com.elnoren.download;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.download.tasks.DownloadHttpClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one address into one file off the main thread, outside the download service: a
 * {@link DownloadTask} whose id is the address, its events going to the listener (a file that is there
 * already is reported as {@link com.elnoren.download.error.FileAlreadyExistException}).
 */
public class UrlDownloadTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String url;
    private final String path;
    private DownloadListener2 listener;

    public UrlDownloadTask(Context context, String url, String path) throws MalformedURLException {
        new URL(url);
        this.context = context.getApplicationContext();
        this.url = url;
        this.path = path;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DownloadTask task = new DownloadTask(url, url, path, DownloadHttpClient.create(null, null, null), null);
        task.addListener(listener);
        task.run();
        return null;
    }
}
