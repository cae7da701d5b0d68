package com.elnoren.bookshelf;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.dao.ShelfDao;

/**
 * Syncs the shelf in the background when the bookshelf shows: sends the user's waiting shelf
 * changes (BookSyncManager), then tells its listener on the main thread.
 */
public class ShelfSyncTask extends AsyncTask<Void, Void, Void> {

    public interface OnSyncFinishedListener {
        void onSyncFinished();
    }

    private final Context context;
    private OnSyncFinishedListener onSyncFinishedListener;

    /** shelfDao: the shelf being shown; the waiting changes are kept in tb_book_sync. */
    public ShelfSyncTask(Context context, ShelfDao shelfDao) {
        this.context = context.getApplicationContext();
    }

    public void setOnSyncFinishedListener(OnSyncFinishedListener listener) {
        this.onSyncFinishedListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            BookSyncManager.getInstance().syncBooks(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (onSyncFinishedListener != null) {
            onSyncFinishedListener.onSyncFinished();
        }
    }
}
