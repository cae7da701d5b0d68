package com.gartetor.bookstore.task;

import android.os.AsyncTask;

import com.gartetor.util.NetworkUtils;

/**
 * Loads one page of a book list: the body of the url it is given, handed to {@link Callback}.
 */
public class BookLoadTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onLoaded(String body);
    }

    private final Callback callback;

    public BookLoadTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        return NetworkUtils.getContent(urls[0]);
    }

    @Override
    protected void onPostExecute(String body) {
        if (callback != null) {
            callback.onLoaded(body);
        }
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }
}
